/*
 * Tests the app catalog sync manager against a local MockWebServer whose dispatcher records the
 * package ids of each request in `asked` and answers with only those starting with com.game.
 * Configuration is started through ClientConfigTestSupport.start with the catalog URL pointing at
 * that server, startup sync turned off and a page size of 2, plus one value that each test
 * chooses. Sync work runs as tasks on AsyncTask's serial executor, so tests wait for it with
 * awaitSyncTasks before reading `asked`, the pending set or the overlay-enabled packages. The
 * cases cover paged full syncs and single installs, packages held while offline until a network
 * change, and the retry limit for refused connections, counted through a replaced error tracker.
 */
package com.amazon.muse.appcatalog;

import static com.amazon.muse.clientconfig.ClientConfigTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.logging.ErrorTracker;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.overlay.AppInstallReceiver;
import com.amazon.muse.receivers.NetworkChangeReceiver;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.OverlaySettings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * A plain Application means nothing from MainApplication runs; every collaborator is built by the
 * test itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCatalogSyncManagerTest {
    /**
     * One server per test instance; it is started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    // Package ids the catalog was asked about, one list per request.
    private final List<List<String>> asked = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    /**
     * Rebuilt in every test, so the overlay-enabled set starts from what this test's preferences
     * hold.
     */
    private OverlaySettings overlaySettings;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The catalog knows the packages named com.game.*.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each request carries its page of ids as repeated pId query parameters.
                List<String> ids = request.getRequestUrl().queryParameterValues("pId");
                asked.add(ids);
                StringBuilder items = new StringBuilder();
                for (String id : ids) {
                    if (id.startsWith("com.game.")) {
                        // A comma goes before every item except the first; for ids com.game.one
                        // and com.tool.three the body becomes
                        // {"packageInfoItems":[{"packageId":"com.game.one"}]}.
                        items.append(items.length() == 0 ? "" : ",").append("{\"packageId\":\"").append(id).append("\"}");
                    }
                }
                return new MockResponse().setBody("{\"packageInfoItems\":[" + items + "]}");
            }
        });
        app = RuntimeEnvironment.getApplication();
        // Both the draw-over-other-apps setting and the usage-stats permission are granted before
        // every test.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        overlaySettings = new OverlaySettings(app, new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app)));
    }

    @After
    public void tearDown() throws Exception {
        // Also runs after the retry test, which has already shut the server down itself.
        server.shutdown();
    }

    /**
     * The single named value is put in last, so it can also replace one of the three values set
     * above.
     */
    private void startConfig(String name, Object value) {
        Map<String, Object> stored = new HashMap<>();
        stored.put("MUSE_PROD_APP_CATALOG_URL", server.url("/catalog").toString());
        stored.put("MCC_SYNC_ON_STARTUP", false);
        // A page size of 2 forces three installed packages to be split across more than one
        // request.
        stored.put("APP_CATALOG_SYNC_PAGE_SIZE", 2);
        stored.put(name, value);
        start(app, stored);
    }

    // The sync tasks run one after another on AsyncTask's serial executor: this waits for those started so far.
    private static void awaitSyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in submission order, so this latch is counted down only
        // after every earlier sync task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs what those tasks posted back to the main looper, so their results are applied
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void installedAppsArePagedToTheCatalogAndItsGamesGetTheOverlayAsDoesANewInstall() throws Exception {
        startConfig("APP_CATALOG_SYNC_ENABLED", true);
        // Of the three installed packages, only the first two match the prefix the dispatcher
        // answers for.
        for (String name : Arrays.asList("com.game.one", "com.game.two", "com.tool.three")) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        AppCatalogSyncManager manager = new AppCatalogSyncManager(overlaySettings, app);

        manager.fullInstalledAppsSync();
        awaitSyncTasks();
        Set<String> askedFor = new HashSet<>();
        for (List<String> page : asked) {
            // No single request may carry more ids than the page size of 2.
            assertTrue(page.toString(), page.size() <= 2);
            askedFor.addAll(page);
        }
        // containsAll allows ids beyond the three installed here; the page count below is based on
        // however many ids were actually asked about.
        assertTrue(askedFor.toString(), askedFor.containsAll(set("com.game.one", "com.game.two", "com.tool.three")));
        // (n + 1) / 2 in integer division rounds n / 2 up: 3 ids give 2 requests and 4 ids also
        // give 2.
        assertEquals((askedFor.size() + 1) / 2, asked.size());
        // takeRequest returns the first recorded request, whose path is the configured /catalog
        // base with getAppsForPackages appended.
        assertEquals("/catalog/getAppsForPackages", server.takeRequest().getRequestUrl().encodedPath());
        // Only the packages the catalog returned are enabled, so com.tool.three is left out.
        assertEquals(set("com.game.one", "com.game.two"), overlaySettings.getOverlayEnabledPackages());

        AppInstallReceiver receiver = new AppInstallReceiver(manager);
        // The receiver is registered with the filter it supplies for itself.
        app.registerReceiver(receiver, receiver.getIntentFilter());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.new")));
        // The broadcast is delivered on the main looper and only then starts its sync task, so the
        // looper is idled before waiting for that task.
        shadowOf(Looper.getMainLooper()).idle();
        awaitSyncTasks();
        // The new install is sent on its own as a single-id page, the last request made.
        assertEquals(Collections.singletonList("com.game.new"), asked.get(asked.size() - 1));
        // The new package is added to the two enabled by the full sync rather than replacing them.
        assertEquals(set("com.game.one", "com.game.two", "com.game.new"), overlaySettings.getOverlayEnabledPackages());
    }

    @Test
    public void packagesWaitWhileOfflineAndANetworkChangeSyncsThem() throws Exception {
        startConfig("APP_CATALOG_SYNC_ENABLED", true);
        // A package enabled beforehand shows that a later sync adds to the enabled set and does
        // not reset it.
        overlaySettings.enableOverlayOnPackages(set("com.game.earlier"));
        AppCatalogSyncManager manager = new AppCatalogSyncManager(overlaySettings, app);
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(manager);
        app.registerReceiver(receiver, receiver.getIntentFilter());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // The connected network is saved so it can be restored when the test goes back online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how this test simulates being offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        manager.syncPackages(set("com.game.offline"));
        awaitSyncTasks();
        assertEquals(0, asked.size());
        // With no network, no request is made and the package is held in the manager's pending
        // set.
        assertEquals(set("com.game.offline"), manager.getPendingPackages());

        // Back online: the receiver ignores changes in its first ten seconds, then syncs what waits.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitSyncTasks();
        // No request yet, so the package is still pending after this first broadcast.
        assertEquals(0, asked.size());
        // A real 10.5-second sleep, half a second past the receiver's ten-second window.
        Thread.sleep(10500);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitSyncTasks();
        // Exactly one request is made, carrying only the package that waited.
        assertEquals(Collections.singletonList(Collections.singletonList("com.game.offline")), asked);
        assertTrue(manager.getPendingPackages().isEmpty());
        // The package that waited is added next to the one enabled before it.
        assertEquals(set("com.game.earlier", "com.game.offline"), overlaySettings.getOverlayEnabledPackages());
    }

    @Test
    public void refusedCatalogCallsAreRetriedUpToTheLimit() throws Exception {
        AtomicInteger refused = new AtomicInteger();
        // The tracker in use is saved so the finally block can restore it for the tests that
        // follow.
        ErrorTracker previous = Logger.getErrorTracker();
        Logger.setErrorTracker(new ErrorTracker() {
            @Override
            public void c(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) { }
            @Override
            public void e(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) { }
            @Override
            public void w(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) {
                // Only warnings whose metric event name contains the connection-exception marker
                // are counted; all other levels are discarded.
                if (metric != null && metric.getEventName().contains("AppCatalogSyncConnectionException")) {
                    refused.incrementAndGet();
                }
            }
            @Override
            public void breadcrumb(String type, String message, Throwable error, Metric metric, Map<String, Object> metadata) { }
        });
        try {
            startConfig("APP_CATALOG_SYNC_RETRY_LIMIT", 2);
            // With the server shut down before any sync, every connection attempt is refused.
            server.shutdown();
            AppCatalogSyncManager manager = new AppCatalogSyncManager(overlaySettings, app);
            manager.syncPackages(set("com.game.one"));
            awaitSyncTasks();
            // The test expects one such warning per attempt, two in all with the retry limit set
            // to 2.
            assertEquals(2, refused.get());
        } finally {
            Logger.setErrorTracker(previous);
        }
    }
}
