// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: thrown
// by MAPFuture.get() when the call failed. Unchecked, as the app catches it next to
// InterruptedException and ExecutionException in one multi-catch around a plain Future.get().
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public class MAPCallbackErrorException extends RuntimeException {
    private final Bundle errorBundle;

    public MAPCallbackErrorException(Bundle errorBundle) {
        super(errorBundle.getString(MAPError.KEY_ERROR_MESSAGE));
        this.errorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return errorBundle;
    }
}
