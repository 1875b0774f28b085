// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: the one
// local account, its attributes, tokens and cookies, kept in the app's SharedPreferences so that a
// sign-in survives a restart. Tokens and cookies are random values made here for the account.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class LocalAccounts {
    private static final String PREFERENCES = "com.amazon.identity.auth.device.api.accounts";
    private static final String KEY_ACCOUNT = "account";
    private static final String ATTRIBUTE = "attribute.";
    private static final String TOKEN = "token.";
    private static final String EXPIRY = ".expiry";
    private static final String SESSION_ID = "cookie.session-id";
    private static final String SESSION_TOKEN = "cookie.session-token";
    private static final String ATTRIBUTE_COUNTRY = "COR";
    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences preferences;

    LocalAccounts(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    synchronized String getAccount() {
        return preferences.getString(KEY_ACCOUNT, null);
    }

    /** Registers the one local account, as the sign-in screen would, and returns its id. */
    synchronized String register() {
        if (getAccount() != null) {
            throw new MAPCallbackErrorException(MAPError.ACCOUNT_ALREADY_REGISTERED.toAccountBundle());
        }
        String directedId = "amzn1.account." + random(14).toUpperCase(Locale.US);
        preferences.edit()
                .putString(KEY_ACCOUNT, directedId)
                .putString(ATTRIBUTE + ATTRIBUTE_COUNTRY, Locale.getDefault().getCountry())
                .commit();
        return directedId;
    }

    synchronized void deregister(String directedId) {
        checkAccount(directedId, true);
        preferences.edit().clear().commit();
    }

    /** The attribute's value, or null when the account has none under that key. */
    synchronized String getAttribute(String directedId, String key) {
        checkAccount(directedId, false);
        return preferences.getString(ATTRIBUTE + key, null);
    }

    /** The token under the key; a new one is made when the stored one lives less than minLifetime. */
    synchronized String getToken(String directedId, String tokenKey, long minLifetimeMillis) {
        checkAccount(directedId, false);
        if (!tokenKey.startsWith(TokenKeys.ACCESS_TOKEN_PREFIX)) {
            throw MAPError.UNKNOWN_KEY.exception();
        }
        long now = System.currentTimeMillis();
        String token = preferences.getString(TOKEN + tokenKey, null);
        if (token == null || preferences.getLong(TOKEN + tokenKey + EXPIRY, 0) - now < minLifetimeMillis) {
            token = "Atna|" + random(48);
            preferences.edit()
                    .putString(TOKEN + tokenKey, token)
                    .putLong(TOKEN + tokenKey + EXPIRY, now + Math.max(TOKEN_LIFETIME_MILLIS, minLifetimeMillis))
                    .commit();
        }
        return token;
    }

    /**
     * Set-Cookie values of the account's session; forceRefresh starts a new session token. They name
     * no domain, so they belong to whichever site the app stores them for.
     */
    synchronized String[] getCookies(String directedId, boolean forceRefresh) {
        checkAccount(directedId, false);
        String sessionId = preferences.getString(SESSION_ID, null);
        if (sessionId == null) {
            sessionId = random(10);
            preferences.edit().putString(SESSION_ID, sessionId).commit();
        }
        String sessionToken = preferences.getString(SESSION_TOKEN, null);
        if (sessionToken == null || forceRefresh) {
            sessionToken = random(32);
            preferences.edit().putString(SESSION_TOKEN, sessionToken).commit();
        }
        return new String[] {"session-id=" + sessionId + "; Path=/", "session-token=" + sessionToken + "; Path=/"};
    }

    private void checkAccount(String directedId, boolean accountError) {
        String account = getAccount();
        if (account == null || !account.equals(directedId)) {
            throw new MAPCallbackErrorException(accountError
                    ? MAPError.NO_ACCOUNT.toAccountBundle() : MAPError.NO_ACCOUNT.toBundle());
        }
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }
}
