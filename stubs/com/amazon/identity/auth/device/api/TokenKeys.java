// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: names of
// the tokens TokenManagement answers for.
package com.amazon.identity.auth.device.api;

public final class TokenKeys {
    static final String ACCESS_TOKEN_PREFIX = "oauth.access_token.";

    private TokenKeys() {
    }

    public static String getAccessTokenKeyForPackage(String packageName) {
        return ACCESS_TOKEN_PREFIX + packageName;
    }
}
