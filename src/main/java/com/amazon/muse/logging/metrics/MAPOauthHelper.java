/*
 * Supplies the metrics transport with an OAuth access token for the current MAP account.
 * getAccessToken looks up the account, builds the token key from this app's package name, and
 * blocks on the token future until it resolves.
 */
package com.amazon.muse.logging.metrics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.client.metrics.thirdparty.transport.OAuthHelper;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.util.concurrent.Future;

/**
 * Class to retrive OAuth Tokens.
 */
public class MAPOauthHelper implements OAuthHelper {

    private final Context mContext;

    /**
     * Constructor for MAPOauthHelper.
     * @param context Application context.
     */
    public MAPOauthHelper(final Context context) {
        mContext = context;
    }

    @Override
    public String getAccessToken() throws Exception {
        final String accountName =  new MAPAccountManager(mContext).getAccount();
        // A null or empty account name ends here with an exception, so no token request is made.
        if (TextUtils.isEmpty(accountName)) {
            throw new Exception("Cannot get access token");
        }

        final String tokenKey = TokenKeys.getAccessTokenKeyForPackage(mContext.getPackageName());

        final Future<Bundle> tokenFuture = new TokenManagement(mContext).getToken(accountName, tokenKey, null, null);
        // get blocks the calling thread until retrieval completes and rethrows a failure as
        // ExecutionException.
        final Bundle tokens = tokenFuture.get();
        // Bundle.getString returns null if the result has no "value_key" entry.
        return tokens.getString("value_key");
    }
}
