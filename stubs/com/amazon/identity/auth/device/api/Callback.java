// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: the
// listener its calls report to. See MAPAccountManager for what the stand-in does.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle error);
}
