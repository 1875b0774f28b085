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
    /** Whether clear has run in this process: before that, no earlier test has left anything. */
    private static boolean clearedBefore;

    private AppSingletons() {
    }

    public static void clear() {
        ReflectionHelpers.setStaticField(MAPMuseAccountManager.class, "thisInstance", null);
        ReflectionHelpers.setStaticField(CookieHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PinpointEndpointManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ApplicationLifecycleHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MuseDatabase.class, "INSTANCE", null);
        // Touching ClientConfigRetriever builds its logger with the logging set up at that moment, so the
        // process's first start leaves it to MainApplication.onCreate, which sets logging up first.
        if (clearedBefore) {
            ReflectionHelpers.setStaticField(ClientConfigRetriever.class, "hasSyncedOnStartup", false);
        }
        clearedBefore = true;
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }
}
