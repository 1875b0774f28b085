/*
 * Exposes authentication actions to React Native under the name "Authentication" and forwards
 * authentication broadcasts back to JavaScript as events. Calls from JavaScript either act through
 * the current Activity, which opens the login screen or deregisters the account, or resolve a
 * promise with cookie or token data. The receiver built in createBroadcastReceiver turns each
 * matching intent's extras into an event payload. When no Activity is present, the failure is
 * logged with an AUTH metric and is not thrown.
 */
package com.amazon.muse.react.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.helpers.AuthHelper;
import com.amazon.muse.helpers.CookieHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.login.LoginActivity;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.pushNotification.PinpointEndpointManager;
import com.amazon.muse.receivers.AuthenticationReceiver;
import com.amazon.muse.settings.UserPreferences;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class AuthenticationReactModule extends EventDrivenReactContextBaseJavaModule {

    private static final String AUTH_MODULE_NAME = "Authentication";
    private static final String AUTH_EVENT = "muse.events.auth";
    private static final String EVENT_TYPE = "eventType";
    private static final String LOGOUT_SUCCESS_EVENT = "LOGOUT_SUCCESS";

    private final UserPreferences userPreferences;

    private static final MuseLog logger = Logger.getLogger(AuthenticationReactModule.class);

    public AuthenticationReactModule(@NonNull final ReactApplicationContext reactContext,
                                     UserPreferences userPreferences) {
        super(reactContext);
        this.userPreferences = userPreferences;
    }

    @NonNull
    @Override
    public String getName() {
        return AUTH_MODULE_NAME;
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        // The receiver is paired with its own filter. Every intent it accepts has its extras
        // copied into a WritableMap and emitted as muse.events.auth, so JavaScript sees the same
        // keys the broadcaster put in the bundle.
        AuthenticationReceiver authReceiver = new AuthenticationReceiver(intent -> {
            WritableMap params = Arguments.fromBundle(intent.getExtras());
            sendEvent(AUTH_EVENT, params);
        });

        return Pair.create(authReceiver, authReceiver.getIntentFilter());
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.AUTH;
    }

    /**
     * Launch Login
     */
    @ReactMethod
    public void launchLogin() {
        logger.i("launchLogin" );

        // Starting an Activity needs an Activity context. When none is current, the login screen
        // is not opened and only an error metric is recorded.
        Activity activity = getCurrentActivity();
        if(activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
        else {
            Metric metric = new Metric(MetricNS.AUTH, MetricResult.ERROR, "Login.LaunchLoginActivity", "ActivityNull");
            logger.e("The current activity is null when trying to launch login", metric);
        }
    }

    /**
     * Logout
     */
    @ReactMethod
    public void logout() {
        logger.i("logout" );

        // Deregistration also takes the Activity. With none present, the account stays registered
        // and the call only logs the failure.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            logger.i("logout deregister");

            MAPMuseAccountManager accountManager = MAPMuseAccountManager.getInstance();
            accountManager.deregisterAccount(activity);
        }
        else {
            Metric metric = new Metric(MetricNS.AUTH, MetricResult.ERROR, "Logout.Deregister", "ActivityNull");
            logger.e("The current activity is null when trying to logout", metric);
        }
    }

    /**
     * Get Cookies
     */
    @ReactMethod
    public void getCookies(Promise promise) {
        logger.i("getCookies" );

        // refresh Muse cookies
        CookieHelper cookieHelper = CookieHelper.getInstance();
        String[] cookies = cookieHelper.refreshMuseCookies();

        // A null array becomes an empty string, and otherwise the entries are comma-joined:
        // {"a=1","b=2"} resolves as "a=1,b=2". This method never rejects the promise itself.
        String cookiesAsString = (cookies == null) ? "" : TextUtils.join(",", cookies);
        promise.resolve(cookiesAsString);
    }

    /**
     * getAccessToken
     * @param promise
     */
    @ReactMethod
    public void getAccessToken(Promise promise) {
        logger.i("getAccessToken" );

        // The current Activity may be null here and is passed through as is. Whatever AuthHelper
        // returns, null included, resolves the promise.
        String accessToken = AuthHelper.getAccessToken(getCurrentActivity());
        promise.resolve(accessToken);
    }

    /**
     * setGlimpseUserId
     * @param customerId
     */
    @ReactMethod
    public void setGlimpseUserId(String customerId) {
        logger.i("setGlimpseUserId" );

        // The same customer id is written first to the client configuration and then to
        // PinpointEndpointManager.
        ClientConfig.getInstance().setGlimpseUserId(customerId);
        PinpointEndpointManager.getInstance().setGlimpseUserId(customerId);
    }
}
