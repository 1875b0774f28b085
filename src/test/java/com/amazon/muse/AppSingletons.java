package com.amazon.muse;

import androidx.work.impl.WorkManagerImpl;

import com.amazon.muse.clientconfig.ClientConfigRetriever;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.helpers.ApplicationLifecycleHelper;
import com.amazon.muse.helpers.CookieHelper;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.pushNotification.PinpointEndpointManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Clears the process-wide singletons (the app's and WorkManager's), which would otherwise keep the
 * application of an earlier test: each test starts as a new process would.
 */
public final class AppSingletons {
    private AppSingletons() {
    }

    public static void clear() {
        ReflectionHelpers.setStaticField(MAPMuseAccountManager.class, "thisInstance", null);
        ReflectionHelpers.setStaticField(CookieHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PinpointEndpointManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ApplicationLifecycleHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MuseDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ClientConfigRetriever.class, "hasSyncedOnStartup", false);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }
}
