// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: access
// tokens and cookies of the registered local account, made locally for it (see LocalAccounts). With
// no such account the answer is an error bundle.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public class TokenManagement {
    private static final String KEY_VALUE = "value_key";
    private static final String OPTION_TOKEN_TTL = "com.amazon.identity.auth.device.api.TokenKeys.Options.OAuthAccessTokenTTLInMilliSec";
    private static final String OPTION_FORCE_REFRESH = "com.amazon.identity.auth.device.api.cookiekeys.options.forcerefresh";
    private static final String KEY_ALL_COOKIES = "com.amazon.identity.auth.device.api.cookiekeys.all";

    private final LocalAccounts accounts;

    public TokenManagement(Context context) {
        accounts = new LocalAccounts(context);
    }

    public MAPFuture<Bundle> getToken(String directedId, String tokenKey, Bundle options, Callback callback) {
        long minLifetime = options == null ? 0 : options.getLong(OPTION_TOKEN_TTL, 0);
        return LocalMAPFuture.submit(() -> {
            Bundle result = new Bundle();
            result.putString(KEY_VALUE, accounts.getToken(directedId, tokenKey, minLifetime));
            return result;
        }, callback);
    }

    public MAPFuture<Bundle> getCookies(String directedId, String domain, Bundle options, Callback callback) {
        boolean forceRefresh = options != null && options.getBoolean(OPTION_FORCE_REFRESH, false);
        return LocalMAPFuture.submit(() -> {
            Bundle result = new Bundle();
            result.putStringArray(KEY_ALL_COOKIES, accounts.getCookies(directedId, forceRefresh));
            return result;
        }, callback);
    }
}
