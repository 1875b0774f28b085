// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: the
// registered local account's attributes. It knows the country it was registered in (COR); others
// read as no value, as no sign-in screen collected them.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public final class CustomerAttributeStore {
    private static final String KEY_VALUE = "value_key";

    private static CustomerAttributeStore instance;

    private final LocalAccounts accounts;

    private CustomerAttributeStore(Context context) {
        accounts = new LocalAccounts(context);
    }

    public static synchronized CustomerAttributeStore getInstance(Context context) {
        if (instance == null) {
            instance = new CustomerAttributeStore(context);
        }
        return instance;
    }

    public MAPFuture<Bundle> getAttribute(String directedId, String key, Callback callback) {
        return LocalMAPFuture.submit(() -> {
            Bundle result = new Bundle();
            result.putString(KEY_VALUE, accounts.getAttribute(directedId, key));
            return result;
        }, callback);
    }
}
