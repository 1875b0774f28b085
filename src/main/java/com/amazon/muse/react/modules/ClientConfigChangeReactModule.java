/*
 * Keeps client configuration in step with authentication and tells React Native when configuration
 * changes. One receiver is handed to the base class through createBroadcastReceiver; it listens
 * for ON_USER_AUTH_UI intents and updates the config store on login or logout success. A second,
 * in-process receiver registered in the constructor handles UpdateClientConfig intents. It
 * compares the current stage with the one recorded before the auth sync, then sends either a
 * restart signal or fresh startup data as muse.events.clientConfigChanged. That local receiver
 * stays registered until onCatalystInstanceDestroy removes it.
 */
package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.helpers.StartupDataHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.RNBundleUpdate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

public class ClientConfigChangeReactModule extends EventDrivenReactContextBaseJavaModule {

    private static final String MODULE_NAME = "ClientConfigChangeReactModule";
    private static final String CLIENTCONFIG_CHANGE_EVENT = "muse.events.clientConfigChanged";
    private static final MuseLog logger = Logger.getLogger(ClientConfigChangeReactModule.class);
    // Local BroadcastReceiver for Client Config Changes
    private BroadcastReceiver mMessageReceiver;
    /**
     * The application context is captured once, so registration and unregistration go through the
     * same LocalBroadcastManager instance.
     */
    private Context mContext;

    public ClientConfigChangeReactModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = getReactApplicationContext();
        mMessageReceiver = createLocalBroadcastReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it. It is unregistered when the React instance is destroyed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mMessageReceiver, new IntentFilter("com.amazon.muse.clientconfig.UpdateClientConfig"));
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent aIntent) {
                // Every received action is logged. Only an eventType naming LOGIN_SUCCESS or
                // LOGOUT_SUCCESS changes the store, with true and false respectively; a missing or
                // different eventType leaves it untouched.
                String action = aIntent.getAction();
                logger.i("ClientConfig ReactModule received action: " + action);
                if ("com.amazon.muse.receivers.ON_USER_AUTH_UI".equals(action)) {
                    Bundle args = aIntent.getExtras();
                    String type = args.getString("eventType");
                    if (type != null) {
                        if(type.equals(MAPMuseAccountManager.EVENT_TYPE.LOGIN_SUCCESS.name())) {
                            ClientConfig.getInstance().updateConfigStoreOnLoginEvent(true);
                        } else if (type.equals(MAPMuseAccountManager.EVENT_TYPE.LOGOUT_SUCCESS.name())) {
                            ClientConfig.getInstance().updateConfigStoreOnLoginEvent(false);
                        }
                    }
                }
            }
        };
        return Pair.create(receiver, new IntentFilter("com.amazon.muse.receivers.ON_USER_AUTH_UI"));
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.CLIENT_CONFIG;
    }

    /**
     * Send ClientConfig Change event to RN
     * @param isAlreadyUpdated true to tell RN to restart instead of sending the startup data
     */
    private void sendConfigChangeEvent(boolean isAlreadyUpdated) {
        // Any exception while building or sending the payload is caught and logged as a warning
        // with a CLIENT_CONFIG metric, so no event reaches JavaScript on failure.
        try {
            WritableMap params = Arguments.createMap();
            // The "config" value is either the literal "restart" or the startup data's string
            // form, so JavaScript tells the two cases apart by content.
            if(isAlreadyUpdated) {
                params.putString("config", "restart");
            } else {
                params.putString("config", StartupDataHelper.getStartupData(getCurrentActivity(), false).toString());
            }
            sendEvent(CLIENTCONFIG_CHANGE_EVENT, params);
        }
        catch (Exception e) {
            Metric metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.ERROR, "ClientConfig.UpdateRNClient", e);
            logger.w("ClientConfig unable to send updates to RN", e, metric);
        }
    }

    BroadcastReceiver createLocalBroadcastReceiver() {

        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                // Only intents whose action is UpdateClientConfig are handled. Anything else is
                // recorded as an unknown update event, with its action as the metric detail.
                if ("com.amazon.muse.clientconfig.UpdateClientConfig".equals(intentAction)) {
                    // Stage changed since the auth sync: check for a bundle update first
                    if(!ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_STAGE)
                            .equals(ClientConfig.getInstance().getLastMuseStageBeforeAuthSync())){
                        logger.i("Checking for bundle update on authentication stage-change...");
                        // The bundle check is asynchronous and its result only changes the log
                        // line. In both cases the callback sends the restart signal, so the event
                        // waits until the check completes.
                        RNBundleUpdate.checkForUpdate(bundleUpdated -> {
                            if (bundleUpdated) {
                                logger.i("ClientConfig stage-change detected with new bundle, forwarding to ReactNative");
                            } else {
                                logger.i("ClientConfig stage-change detected without bundle update, forwarding to ReactNative");
                            }
                            sendConfigChangeEvent(true);
                        });
                    } else {
                        logger.i("ClientConfig change detected, forwarding to ReactNative");
                        // The stage matches the one from before the auth sync, so there is no
                        // bundle check and the new startup data is sent directly.
                        sendConfigChangeEvent(false);
                    }


                } else {
                    Metric metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.ERROR, "ClientConfig.UnknownUpdateEvent", intentAction);
                    logger.w(intentAction + " event is not handled", metric);
                }

            }
        };
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // The local receiver is unregistered after the base class teardown, so it stops receiving
        // updates once the React instance is gone.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // First, unregister the BroadcastReceiver that we registered
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mMessageReceiver);
    }
}
