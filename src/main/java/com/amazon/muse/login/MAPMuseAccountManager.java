/*
 * Wraps the account manager to sign one account in and out through a web sign-in UI, and reports
 * each outcome to the rest of the app as a package-local broadcast. init must run once, from the
 * Application, before getInstance returns anything but null. showLoginScreen and deregisterAccount
 * store the calling activity and then start the asynchronous operation. On success the matching
 * callback resets cookies; then, on the UI thread of the stored activity, it tags the result
 * bundle with an EVENT_TYPE and broadcasts it. Error bundles have their codes remapped by
 * transformErrorBundle before they are broadcast.
 */
package com.amazon.muse.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;
import com.amazon.muse.R;
import com.amazon.muse.helpers.AuthHelper;
import com.amazon.muse.helpers.CookieHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.pushNotification.PinpointEndpointManager;

/**
 * Manages Amazon Login and Logout
 */
public class MAPMuseAccountManager {

    /**
     * Application context from init, used for auth data, endpoint updates and broadcasts, so it is
     * not tied to any single activity.
     */
    private Context mContext;
    private MAPAccountManager mapAccountManager;
    private static MAPMuseAccountManager thisInstance;
    private static final MuseLog logger = Logger.getLogger(MAPMuseAccountManager.class);
    /**
     * Activity from the most recent sign-in or sign-out request; every callback reads it when it
     * fires, so a second request made before the first completes sends the first request's result
     * to the newer activity.
     */
    private Activity mCallbackActivity;

    /**
     * Singleton
     */
    public static MAPMuseAccountManager getInstance() {
        // Null until init has run.
        return thisInstance;
    }

    public static void init(Application context) {
        // Only the first call builds the instance and initialises the cookie helper; later calls
        // are ignored, even with a different Application.
        if (thisInstance == null) {
            thisInstance = new MAPMuseAccountManager(context);
            CookieHelper.getInstance().init(context);
        }
    }

    /**
     * Creates the {@link MAPAccountManager} used for sign-in and sign-out.
     */
    private MAPMuseAccountManager(Context context) {
        mContext = context;
        mapAccountManager = new MAPAccountManager(context);
    }

    /**
     * Shows the Amazon account sign-in screen
     */
    void showLoginScreen(Activity callbackActivity) {
        Bundle options = createRegistrationOptions();
        SigninOption signInOption = SigninOption.WebviewSignin;
        logger.i("Showing Login screen");
        // Stored before the request starts because the registration callback uses it to post to
        // the UI thread, set the result and finish the activity.
        mCallbackActivity = callbackActivity;
        mapAccountManager.registerAccountWithUI(callbackActivity, signInOption, options, mRegistrationCallback);

    }

    /**
     * Logs Amazon account out
     */
    public void deregisterAccount(Activity callbackActivity) {
        logger.i("deregister");
        mCallbackActivity = callbackActivity;
        // Signs out whichever account getAccount reports at this moment; the outcome arrives in
        // mDeRegistrationCallback.
        mapAccountManager.deregisterAccount(mapAccountManager.getAccount(), mDeRegistrationCallback);
    }

    /**
     * Returns the current Amazon account
     * @return the account id
     */
    public String getAccount() {
        return mapAccountManager.getAccount();
    }

    /**
     * Creates a {@link Bundle} object with registration options for Amazon account sign-in
     * @return {@link Bundle}
     */
    private Bundle createRegistrationOptions() {
        final Bundle options = new Bundle();
        options.putString("com.amazon.identity.ap.assoc_handle", "amzn_muse_us");
        options.putString("com.amazon.identity.ap.domain", "amazon.com");
        options.putString("com.amazon.identity.ap.pageid", "amzn_muse_ui");

        options.putBoolean("com.amazon.dcp.sso.AddAccount.options.AddAsSecondary", false);

        // The remaining keys style the sign-in web view: a colour resource as the splash screen
        // and a medium spinner, centred, that fades.
        options.putInt("splashscreen_resource", R.color.base01);
        options.putBoolean("progressbar_fade", true);
        options.putSerializable("progressbar_state", MAPAccountManager.AuthPortalActivityUIOptions.ProgressBarState.SPINNER_MEDIUM);
        options.putSerializable("progressbar_position", MAPAccountManager.AuthPortalActivityUIOptions.ScreenPosition.CENTER_CENTER);
        return options;
    }

    private final Callback mRegistrationCallback = new Callback() {
        @Override
        public void onSuccess(Bundle bundle) {
            Metric loginComplete = new Metric(MetricNS.AUTH, MetricResult.SUCCESS, "Login.SignIn");
            logger.i("Signed in", loginComplete);

            // Callback handed to resetCookies; when it is invoked, the auth data is read before
            // posting to the UI thread, so the posted runnable only fills the bundle, broadcasts
            // LOGIN_SUCCESS with that data as eventData and finishes the host activity.
            com.facebook.react.bridge.Callback callback = args -> {
                String authData = AuthHelper.getAuthData(mContext).toString();
                mCallbackActivity.runOnUiThread(() -> {
                    mCallbackActivity.setResult(Activity.RESULT_OK);
                    bundle.putString("eventType", EVENT_TYPE.LOGIN_SUCCESS.toString());
                    bundle.putString("eventData", authData);
                    broadcastAuthEvent(bundle);
                    mCallbackActivity.finish();
                });

                // Called right after posting, so the endpoint update can run before the UI
                // runnable has broadcast the event.
                PinpointEndpointManager.getInstance().updateEndpointAttributes(mContext);

            };
            CookieHelper.getInstance().resetCookies(callback);
        }

        @Override
        public void onError(Bundle bundle) {
            logger.i("An error has occurred trying to log in");
            // The account manager's error bundle becomes the broadcast payload after its codes are
            // remapped; the activity is finished without calling setResult, so it keeps the
            // default canceled result.
            mCallbackActivity.runOnUiThread(() -> {
                bundle.putString("eventType", EVENT_TYPE.LOGIN_FAILURE.toString());
                transformErrorBundle(bundle);
                broadcastAuthEvent(bundle);
                mCallbackActivity.finish();
            });
        }
    };

    private final Callback mDeRegistrationCallback = new Callback() {
        @Override
        public void onSuccess(Bundle bundle) {
            Metric logoutComplete = new Metric(MetricNS.AUTH, MetricResult.SUCCESS, "Logout.Deregister");
            logger.i("Signed out", logoutComplete);

            // Unlike sign-in, this success path adds no eventData and does not finish the stored
            // activity; it only sets RESULT_OK and broadcasts LOGOUT_SUCCESS.
            com.facebook.react.bridge.Callback callback = args -> {
                mCallbackActivity.runOnUiThread(() -> {
                    mCallbackActivity.setResult(Activity.RESULT_OK);
                    bundle.putString("eventType", EVENT_TYPE.LOGOUT_SUCCESS.toString());
                    broadcastAuthEvent(bundle);
                });

                // Clears the endpoint attributes after sign-out, mirroring the attribute update
                // made after sign-in.
                PinpointEndpointManager.getInstance().resetEndpointAttributes();
            };
            CookieHelper.getInstance().resetCookies(callback);
        }

        @Override
        public void onError(Bundle bundle) {
            logger.d("An error has occurred trying to log out");
            // Broadcasts LOGOUT_FAILURE with remapped codes; the activity is neither finished nor
            // given a result.
            mCallbackActivity.runOnUiThread(() -> {
                bundle.putString("eventType", EVENT_TYPE.LOGOUT_FAILURE.toString());
                transformErrorBundle(bundle);
                broadcastAuthEvent(bundle);
            });
        }
    };


    /**
     * Swaps the error codes in place: the SSO code becomes errorCode and the previous errorCode
     * moves to accountErrorCode. For example, ErrorCode 5 with errorCode 2 becomes errorCode 5 and
     * accountErrorCode 2; a missing key reads as 0. Callers rely on the change to the bundle, not
     * on the return value.
     */
    private Bundle transformErrorBundle(Bundle pErrorBundle){
        int ssoCode = pErrorBundle.getInt("com.amazon.dcp.sso.ErrorCode");
        // Both values are read before either put, because writing errorCode first would lose its
        // original value.
        int errorCode = pErrorBundle.getInt("errorCode");

        pErrorBundle.putInt("errorCode", ssoCode);
        pErrorBundle.putInt("accountErrorCode", errorCode);

        return pErrorBundle;
    }

    private void broadcastAuthEvent(Bundle pBundle) {
        Intent intent = new Intent();
        intent.putExtras(pBundle);
        // Receivers listen for this action; setPackage limits delivery to components of this app's
        // own package, so only they receive the auth data carried in eventData.
        intent.setAction("com.amazon.muse.receivers.ON_USER_AUTH_UI");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }


    /**
     * Sent as the eventType string extra through toString, so the constant names are the exact
     * strings receivers compare against.
     */
    public enum EVENT_TYPE {
        LOGIN_SUCCESS,
        LOGIN_FAILURE,
        LOGOUT_SUCCESS,
        LOGOUT_FAILURE
    }

}
