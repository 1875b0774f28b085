// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: the
// registered local account's attributes. It knows the country it was registered in (COR); others
// read as no value, as no sign-in screen collected them.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public final class CustomerAttributeStore {
    private static final String KEY_VALUE = "value_key";

    private final LocalAccounts accounts;

    private CustomerAttributeStore(Context context) {
        accounts = new LocalAccounts(context);
    }

    /** Each store reads the account kept in the app's preferences, so it holds nothing of its own. */
    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore(context);
    }

    public MAPFuture<Bundle> getAttribute(String directedId, String key, Callback callback) {
        return LocalMAPFuture.submit(() -> {
            Bundle result = new Bundle();
            result.putString(KEY_VALUE, accounts.getAttribute(directedId, key));
            return result;
        }, callback);
    }
}
