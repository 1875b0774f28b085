package com.amazon.muse;

import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.pushNotification.PinpointEndpointManager;

import java.lang.reflect.Field;

/**
 * Clears the app's process-wide singletons, which would otherwise keep the application of an earlier
 * test: each test starts as a new process would.
 */
public final class AppSingletons {
    private AppSingletons() {
    }

    public static void clear() throws ReflectiveOperationException {
        clear(MAPMuseAccountManager.class, "thisInstance");
        clear(PinpointEndpointManager.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
