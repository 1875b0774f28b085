package com.amazon.muse.clientconfig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.constraints.trackers.Trackers;

import com.amazon.muse.AppSingletons;
import com.amazon.muse.login.MAPMuseAccountManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Starts the config store as the app does, over configs stored by an earlier sync.
 */
public final class ClientConfigTestSupport {
    public static final String PERIODIC_TAG = "EE76F36B-4B99-4494-B06C-5B201777A081";
    public static final String ONE_TIME_TAG = "EE76F36B-4B99-4494-B06C-5B201777A082";

    private ClientConfigTestSupport() {
    }

    /**
     * Stores the given configs as the base set, then starts WorkManager, sign-in and the config
     * store the way MainApplication does.
     */
    public static void start(Application app, Map<String, Object> stored) {
        SharedPreferences.Editor editor = app.getSharedPreferences("ClientConfig.base", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : stored.entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else {
                editor.putString(entry.getKey(), entry.getValue().toString());
            }
        }
        editor.commit();
        startWorkManager(app);
        // The device is online: WorkManager runs work that needs a network only on a validated one.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        MAPMuseAccountManager.init(app);
        ClientConfig.getInstance().initialize(app);
    }

    /**
     * Starts WorkManager for this test's application, with the configuration MainApplication gives it.
     * WorkManager's constraint trackers start anew too: their static instance would keep watching
     * the network of an earlier test's application.
     */
    public static void startWorkManager(Application app) {
        AppSingletons.clear();
        Trackers.setInstance(null);
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build());
    }

    public static ConfigItemObject item(String name, Object value) {
        return new ConfigItemObject(name, value, null);
    }

    /**
     * Waits (running the main looper meanwhile, where broadcasts are delivered) until the condition
     * holds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /**
     * The next request the server receives, waiting for it as await does.
     */
    public static RecordedRequest takeRequest(MockWebServer server) throws InterruptedException {
        RecordedRequest[] taken = new RecordedRequest[1];
        await(() -> {
            try {
                return (taken[0] = server.takeRequest(10, TimeUnit.MILLISECONDS)) != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return taken[0];
    }

    /**
     * Waits until the live (not cancelled) work with this tag has run once: it finished, or it was
     * set to run again.
     */
    public static WorkInfo awaitWork(String tag) throws InterruptedException {
        WorkInfo[] ran = new WorkInfo[1];
        await(() -> {
            try {
                for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(tag).get()) {
                    if (info.getState().isFinished() && info.getState() != WorkInfo.State.CANCELLED
                            || info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0) {
                        ran[0] = info;
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return ran[0];
    }
}
