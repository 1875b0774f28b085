// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves. Sign-in
// is not rebuilt: the app is signed out until registerAccountWithUI registers one local account (as
// the sign-in screen would, without showing one); getAccount() then returns that account's id until
// deregisterAccount signs it out. The account lives in the app's SharedPreferences (LocalAccounts).
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class MAPAccountManager {
    private static final String KEY_DIRECTED_ID = "directedId";

    private final LocalAccounts accounts;

    public MAPAccountManager(Context context) {
        accounts = new LocalAccounts(context);
    }

    /** The registered account's id, or null when signed out. */
    public String getAccount() {
        return accounts.getAccount();
    }

    public MAPFuture<Bundle> registerAccountWithUI(Activity activity, SigninOption signinOption, Bundle options,
                                                   Callback callback) {
        return LocalMAPFuture.submit(() -> {
            Bundle result = new Bundle();
            result.putString(KEY_DIRECTED_ID, accounts.register());
            return result;
        }, callback);
    }

    public MAPFuture<Bundle> deregisterAccount(String directedId, Callback callback) {
        return LocalMAPFuture.submit(() -> {
            accounts.deregister(directedId);
            Bundle result = new Bundle();
            result.putString(KEY_DIRECTED_ID, directedId);
            return result;
        }, callback);
    }

    /** Options of the sign-in screen's look. */
    public static final class AuthPortalActivityUIOptions {
        private AuthPortalActivityUIOptions() {
        }

        public enum ProgressBarState {
            SPINNER_MEDIUM
        }

        public enum ScreenPosition {
            CENTER_CENTER
        }
    }
}
