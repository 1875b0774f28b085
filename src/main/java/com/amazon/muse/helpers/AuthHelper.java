/*
 * Gathers the signed-in account's identity data: the directed ID from MAPMuseAccountManager,
 * customer attributes from the CustomerAttributeStore, and an access token from TokenManagement.
 * getAuthData combines the first two into a JSON object with an isAuthenticated flag and, when the
 * attributes can be read, a userInfo object built by UserInfo.toJson. Each lookup waits on a
 * MAPFuture with get(), so the calling thread waits for the identity library to answer. Failures
 * are logged with an error Metric and become a null result or a missing field rather than a thrown
 * exception.
 */
package com.amazon.muse.helpers;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {

    private static final MuseLog logger = Logger.getLogger(AuthHelper.class);
    /**
     * Passed as the requested access-token TTL, so getAccessToken asks for tokens lasting 15
     * minutes, or 900,000 ms.
     */
    private static final long TOKEN_REFRESH_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);

    /**
     * A signed-out user yields {"isAuthenticated": false} with no userInfo; a signed-in user whose
     * attributes cannot be read gets isAuthenticated true and still no userInfo key.
     */
    public static JSONObject getAuthData(Context context) {
        String directedId = MAPMuseAccountManager.getInstance().getAccount();

        JSONObject data = new JSONObject();
        try {
            data.put("isAuthenticated", directedId != null);
        } catch (JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.Auth.IsAuthenticated", e);
            logger.w("Error while putting authentication status in JSON", e, metric);
        }

        if (directedId != null) {
            UserInfo userInfo = AuthHelper.getUserInfo(context);

            if (userInfo != null) {
                try {
                    data.put("userInfo", userInfo.toJson());
                } catch (JSONException e) {
                    Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.Auth.UserInfo", e);
                    logger.w("Error while putting user info in JSON", e, metric);
                }
            }
        }

        return data;
    }

    /**
     * Reads the signed-in customer's attributes from MAP.
     *
     * @param context context used to reach the customer attribute store
     * @return userInfo, or null if it could not be read
     */
    public static UserInfo getUserInfo(Context context) {
        if (context == null) {
            return null;
        }

        CustomerAttributeStore caStore = CustomerAttributeStore.getInstance(context);
        String directedId  = getDirectedId();
        // All four attribute requests are issued before any result is awaited; the get() calls
        // below then wait on each future in turn.
        MAPFuture<Bundle> firstNameF = caStore.getAttribute(directedId, "com.amazon.dcp.sso.property.firstname", null);
        MAPFuture<Bundle> userNameF = caStore.getAttribute(directedId, "com.amazon.dcp.sso.property.username", null);
        MAPFuture<Bundle> pfmF = caStore.getAttribute(directedId, "PFM", null);
        MAPFuture<Bundle> corF = caStore.getAttribute(directedId, "COR", null);

        try {
            // Each Bundle carries its attribute under value_key; a missing attribute leaves that
            // one field null rather than failing the whole read.
            String firstName = firstNameF.get().getString("value_key");
            String userName = userNameF.get().getString("value_key");
            String pfm = pfmF.get().getString("value_key");
            String cor = corF.get().getString("value_key");

            return new UserInfo(firstName, userName, pfm, cor);
        } catch (MAPCallbackErrorException mcee) {
            // Appends the numeric error code and message from the error bundle, separated by
            // commas, to the fixed prefix.
            String errorMessage = "An error has occurred retrieving MAP userInfo, " + mcee.getErrorBundle().getInt("com.amazon.map.error.errorCode") + ", " + mcee.getErrorBundle().getString("com.amazon.map.error.errorMessage");
            logger.w(errorMessage, mcee, new Metric(MetricNS.AUTH, MetricResult.ERROR, "GettingData.UserInfo", mcee));
        } catch (InterruptedException | ExecutionException e) {
            logger.w("An error has occurred retrieving MAP userInfo, ", e, new Metric(MetricNS.AUTH, MetricResult.ERROR, "GettingData.UserInfo", e));
        }

        return null;
    }

    /**
     * Requests the token for this app's package name and waits on the future; any failure is
     * logged and returns null, so callers must treat null as no token.
     */
    public static String getAccessToken(Context context) {
        TokenManagement tokenManagement = new TokenManagement(context);
        String directedId = getDirectedId();
        String tokenKey = TokenKeys.getAccessTokenKeyForPackage(context.getPackageName());

        Bundle tokenOptions = new Bundle();
        tokenOptions.putLong("com.amazon.identity.auth.device.api.TokenKeys.Options.OAuthAccessTokenTTLInMilliSec", TOKEN_REFRESH_INTERVAL_MILLIS);

        MAPFuture<Bundle> tokenFuture = tokenManagement.getToken(directedId, tokenKey, tokenOptions, null);
        try {
            return tokenFuture.get().getString("value_key");
        } catch (MAPCallbackErrorException | InterruptedException | ExecutionException e) {
            logger.w("An error has occurred retrieving the MAP access token", e, new Metric(MetricNS.AUTH, MetricResult.ERROR, "GettingData.AccessToken", e));
            return null;
        }
    }

    /**
     * Same source that getAuthData checks; null means no account is signed in, which getAuthData
     * reports as isAuthenticated false.
     */
    public final static String getDirectedId() {
        return MAPMuseAccountManager.getInstance().getAccount();
    }

    /**
     * Logged in user info
     */
    public static class UserInfo {
        /**
         * Held exactly as returned by the attribute store and possibly null; only pfm has a
         * getter, and the other fields leave the object only through toJson.
         */
        private String firstName;
        private String name;
        private String pfm;
        private String cor;

        public UserInfo(String firstName, String name, String pfm, String cor) {
            this.firstName = firstName;
            this.name = name;
            this.pfm = pfm;
            this.cor = cor;
        }

        public String getPfm() {
            return pfm;
        }

        /**
         * The username attribute is emitted under the key "name"; org.json's put removes a key
         * whose value is null, so an attribute that could not be read is simply absent from the
         * output.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("firstName", firstName);
            json.put("name", name);
            json.put("pfm", pfm);
            json.put("cor", cor);

            return json;
        }
    }

}
