// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: the
// errors the stand-in reports and the error bundle each one is delivered in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

enum MAPError {
    NO_ACCOUNT(1, 4, "No account is registered under this id"),
    ACCOUNT_ALREADY_REGISTERED(2, 6, "An account is already registered"),
    UNKNOWN_KEY(3, 1, "Unknown key"),
    BAD_REQUEST(4, 1, "The request could not be handled");

    static final String KEY_ERROR_CODE = "com.amazon.map.error.errorCode";
    static final String KEY_ERROR_MESSAGE = "com.amazon.map.error.errorMessage";
    /** Account registration calls also carry the older sign-in code, and the account code. */
    static final String KEY_SSO_ERROR_CODE = "com.amazon.dcp.sso.ErrorCode";
    static final String KEY_ACCOUNT_ERROR_CODE = "errorCode";

    private final int code;
    private final int ssoCode;
    private final String message;

    MAPError(int code, int ssoCode, String message) {
        this.code = code;
        this.ssoCode = ssoCode;
        this.message = message;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR_CODE, code);
        bundle.putString(KEY_ERROR_MESSAGE, message);
        return bundle;
    }

    Bundle toAccountBundle() {
        Bundle bundle = toBundle();
        bundle.putInt(KEY_SSO_ERROR_CODE, ssoCode);
        bundle.putInt(KEY_ACCOUNT_ERROR_CODE, code);
        return bundle;
    }

    MAPCallbackErrorException exception() {
        return new MAPCallbackErrorException(toBundle());
    }
}
