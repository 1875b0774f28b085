/*
 * Tests the ClientConfig singleton and its WorkManager sync workers against a local MockWebServer
 * served under /prod. stored() builds the starting configuration map, always pointing
 * MUSE_PROD_URL at the server, and ClientConfigTestSupport.start applies it before each case
 * asserts. The cases cover a null response body, a startup sync that stores typed values and an
 * ETag and then sends that ETag back on a 304, a second worker run with the wifi-only setting, a
 * refused connection, type conversion with defaults and reload, and an authenticated value set
 * that overrides the base set until logout. tearDown cancels all work, so a worker queued by one
 * case cannot reach the next case's server.
 */
package com.amazon.muse.clientconfig;

import static com.amazon.muse.clientconfig.ClientConfigTestSupport.ONE_TIME_TAG;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.PERIODIC_TAG;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.await;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.awaitWork;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.item;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.start;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.takeRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl.RecordedEvent;
import com.amazon.muse.TestMainApplication;
import com.amazon.muse.logging.MuseLogTest;
import com.amazon.muse.logging.metrics.ArtNativeMetricsSingleton;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Most cases run under a plain Application; only the parse-failure case switches to
 * TestMainApplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
// The cases run by name: the first starts the process's first app, as the README's start does.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientConfigSyncTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The process-wide singleton shared by every case, which is why each one starts by applying
     * its own stored values.
     */
    private final ClientConfig config = ClientConfig.getInstance();
    private Application app;
    private String prodUrl;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app = RuntimeEnvironment.getApplication();
        // Base URL of the server; the sync appends /clientconfig to it.
        prodUrl = server.url("/prod").toString();
    }

    @After
    public void tearDown() throws Exception {
        // Cancelling first keeps any queued or retrying worker from running once the server is
        // gone.
        WorkManager.getInstance().cancelAllWork();
        server.shutdown();
    }

    /**
     * Arguments alternate names and values, so stored("A", 1, "B", true) gives MUSE_PROD_URL, A=1
     * and B=true; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private Map<String, Object> stored(Object... namesAndValues) {
        Map<String, Object> stored = new HashMap<>();
        stored.put("MUSE_PROD_URL", prodUrl);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // A pair named MUSE_PROD_URL would replace the server URL put in above.
            stored.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return stored;
    }

    @Test
    @Config(application = TestMainApplication.class)
    public void aNullBodyFailsTheSyncAndCountsOneParseFailure() throws Exception {
        List<RecordedEvent> recorded = AndroidMetricsFactoryImpl.getInstance(app).getRecordedEvents();
        // Waits until the metrics collector is registered, so the failure metric is captured in
        // recorded rather than lost.
        MuseLogTest.awaitCollectorRegistered(ArtNativeMetricsSingleton.getInstance(app).getARTNativeMetrics(), recorded);
        start(app, stored("MCC_SYNC_ON_STARTUP", false));
        // The body is the JSON literal null, which parses but carries no config items.
        server.enqueue(new MockResponse().setBody("null"));

        ClientConfigOneTimeRetriever.createWorker(false);

        // A body that cannot be read as config ends the one-time work as FAILED, not as a retry.
        assertEquals(WorkInfo.State.FAILED, awaitWork(ONE_TIME_TAG).getState());
        // Exactly one parse-failure event is expected, so the failure is not reported twice.
        assertEquals(1, recorded.stream()
                .filter(item -> "ClientConfig.ClientConfig.ParseFailed.Error".equals(item.getEvent().getName())).count());
    }

    @Test
    public void startupSyncStoresTypedValuesAndEtagThenSendsTheEtagBackAndKeepsValuesOn304() throws Exception {
        // The response gives some values type tags (Int, Float, Boolean); MUSE_PROD_URL has none.
        server.enqueue(new MockResponse().setHeader("ETag", "\"v1\"").setBody("{"
                + "\"MUSE_PROD_URL\":{\"value\":\"" + prodUrl + "\"},"
                + "\"APP_CATALOG_SYNC_PAGE_SIZE\":{\"value\":20,\"type\":\"Int\"},"
                + "\"RECORDING_VIDEO_BPS_FACTOR\":{\"value\":0.25,\"type\":\"Float\"},"
                + "\"MCC_BACKGROUND_SYNC_WIFI_ONLY\":{\"value\":true,\"type\":\"Boolean\"}}"));
        // A startup delay of 0 seconds lets the startup sync send its request at once.
        start(app, stored("MCC_SYNC_ON_STARTUP_DELAY_SECS", 0));

        RecordedRequest first = takeRequest(server);
        assertEquals("/prod/clientconfig", first.getRequestUrl().encodedPath());
        assertEquals("1.8.0", first.getRequestUrl().queryParameter("clientVersion"));
        assertEquals("35", first.getRequestUrl().queryParameter("osId"));
        // With no ETag stored yet, the header is sent empty rather than left out.
        assertEquals("", first.getHeader("If-None-Match"));
        assertEquals("native", first.getHeader("ClientType"));
        // The sync finishes off the test thread, so this polls until the ETag has been saved.
        await(() -> "\"v1\"".equals(config.getLastBaseSyncEtag()));
        assertEquals(20, config.getInt(ClientConfigEnum.APP_CATALOG_SYNC_PAGE_SIZE));
        assertEquals(0.25f, config.getFloat(ClientConfigEnum.RECORDING_VIDEO_BPS_FACTOR), 0f);
        assertTrue(config.getBoolean(ClientConfigEnum.MCC_BACKGROUND_SYNC_WIFI_ONLY));
        // Startup also leaves a periodic sync worker in some unfinished state.
        assertTrue(WorkManager.getInstance().getWorkInfosByTag(PERIODIC_TAG).get().stream()
                .anyMatch(info -> !info.getState().isFinished()));

        server.enqueue(new MockResponse().setResponseCode(304));
        ClientConfigOneTimeRetriever.createWorker(false);
        // The ETag saved from the first response is sent back unchanged, quotes included.
        assertEquals("\"v1\"", takeRequest(server).getHeader("If-None-Match"));
        assertEquals(WorkInfo.State.SUCCEEDED, awaitWork(ONE_TIME_TAG).getState());
        // A 304 has no body, so the stored values and ETag stay as they were.
        assertEquals(20, config.getInt(ClientConfigEnum.APP_CATALOG_SYNC_PAGE_SIZE));
        assertEquals("\"v1\"", config.getLastBaseSyncEtag());
    }

    @Test
    public void runsAfterTheFirstInAProcessSkipTheStartupPathAndWaitForWifiWhenAskedTo() {
        // Startup sync is off and background sync is limited to wifi.
        start(app, stored("MCC_SYNC_ON_STARTUP", false, "MCC_BACKGROUND_SYNC_WIFI_ONLY", true));
        // WorkManager makes a new worker for each run.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null);
        // The first run's result is not checked; it is the run that may take the startup path.
        new ClientConfigRetriever(app, params).doWork();
        // The second run, on a new worker as WorkManager would make it, must return retry, since
        // wifi-only is on and no wifi connection was set up here.
        assertEquals(ListenableWorker.Result.retry(), new ClientConfigRetriever(app, params).doWork());
    }

    @Test
    public void refusedConnectionIsRetriedLater() throws Exception {
        // Shutting the server down before the config starts makes the sync's connection fail.
        server.shutdown();
        start(app, stored("MCC_SYNC_ON_STARTUP", false));

        ClientConfigOneTimeRetriever.createWorker(false);

        WorkInfo info = awaitWork(ONE_TIME_TAG);
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        // ENQUEUED with one attempt counted means the worker asked for a retry and is waiting to
        // run again.
        assertEquals(1, info.getRunAttemptCount());
    }

    @Test
    public void valuesConvertToTheTypeAskedForAndFallBackToTheirDefaults() {
        start(app, stored("MCC_SYNC_ON_STARTUP", false));
        // Neither key is in the stored map, so both values come from their defaults.
        assertEquals("PROD", config.getString(ClientConfigEnum.MUSE_STAGE));
        assertEquals(720, config.getInt(ClientConfigEnum.DEFAULT_RECORDING_HEIGHT));

        // Items are saved as the base set: not authenticated, an empty account, ETag "b1" and sync
        // time 5.
        config.saveServerConfigItems(Arrays.asList(
                item("MCC_SYNC_ON_STARTUP", false),
                item("DEFAULT_RECORDING_DURATION_V2", 45000),
                item("APP_CATALOG_SYNC_PAGE_SIZE", "25"),
                item("APP_CATALOG_SYNC_ENABLED", "FALSE"),
                item("DEFAULT_OVERLAY_TRANSPARENCY", "half"),
                item("NEW_FEATURE", true)), false, "", "\"b1\"", 5L);

        // An int item can be read back as a string.
        assertEquals("45000", config.getString(ClientConfigEnum.DEFAULT_RECORDING_DURATION_V2));
        // The string "25" is parsed when read as a long.
        assertEquals(25L, config.getLong(ClientConfigEnum.APP_CATALOG_SYNC_PAGE_SIZE));
        // The string "FALSE" is read back as false.
        assertFalse(config.getBoolean(ClientConfigEnum.APP_CATALOG_SYNC_ENABLED));
        // "half" cannot be read as a float, so the getter returns 1.0, the value this test expects
        // as the default.
        assertEquals(1.0f, config.getFloat(ClientConfigEnum.DEFAULT_OVERLAY_TRANSPARENCY), 0f);
        // This key was never saved, so the default of 60 minutes is returned.
        assertEquals(60, config.getInt(ClientConfigEnum.MCC_SYNC_PERIODIC_INTERVAL_MINS));
        // A key with no entry in ClientConfigEnum is still kept and visible through getAll.
        assertEquals(true, config.getAll().get("NEW_FEATURE"));

        // A restart loads what the last sync stored.
        config.initialize(app);
        assertEquals(25, config.getInt(ClientConfigEnum.APP_CATALOG_SYNC_PAGE_SIZE));
        assertEquals("\"b1\"", config.getLastBaseSyncEtag());
        assertEquals(5L, config.getLastBaseSyncTime());
    }

    @Test
    public void authenticatedSetOverridesTheBaseSetUntilLogoutAndEtagsAreKeptPerSet() throws Exception {
        start(app, stored("MCC_SYNC_ON_STARTUP", false));
        config.saveServerConfigItems(Arrays.asList(item("MUSE_PROD_URL", prodUrl), item("MCC_SYNC_ON_STARTUP", false),
                item("APP_CATALOG_SYNC_PAGE_SIZE", 10)), false, "", null, 1L);
        // Saving the base set with a null ETag stores the empty string.
        assertEquals("", config.getLastBaseSyncEtag());

        config.saveServerConfigItems(Collections.singletonList(item("APP_CATALOG_SYNC_PAGE_SIZE", 30)),
                true, "amzn1.account", "\"a1\"", 2L);
        // An empty authenticated save still updates that set's ETag and time, to "a2" and 3, while
        // leaving its earlier item in place.
        config.saveServerConfigItems(Collections.emptyList(), true, "amzn1.account", "\"a2\"", 3L);
        assertTrue(config.getIsAuthenticated());
        // The authenticated value 30 takes precedence over the base value 10, through typed
        // getters and through getAll alike.
        assertEquals(30, config.getInt(ClientConfigEnum.APP_CATALOG_SYNC_PAGE_SIZE));
        assertEquals(30, config.getAll().get("APP_CATALOG_SYNC_PAGE_SIZE"));
        // Keys missing from the authenticated set fall back to the base set.
        assertEquals(prodUrl, config.getString(ClientConfigEnum.MUSE_PROD_URL));
        assertEquals("\"a2\"", config.getLastAuthSyncEtag());
        assertEquals(3L, config.getLastAuthSyncTime());
        // Authenticated saves leave the base set's sync time at 1.
        assertEquals(1L, config.getLastBaseSyncTime());

        // The logout below sends a sync request, so a 304 is queued for it to receive.
        server.enqueue(new MockResponse().setResponseCode(304));
        config.updateConfigStoreOnLoginEvent(false);
        assertFalse(config.getIsAuthenticated());
        // After logout the base value 10 is back and the authenticated ETag is cleared.
        assertEquals(10, config.getInt(ClientConfigEnum.APP_CATALOG_SYNC_PAGE_SIZE));
        assertEquals("", config.getLastAuthSyncEtag());
        // With that ETag cleared, the request after logout sends an empty If-None-Match.
        assertEquals("", takeRequest(server).getHeader("If-None-Match"));
        // Waits for the one-time sync that logout queued, so it ends before tearDown cancels work.
        awaitWork(ONE_TIME_TAG);
    }
}
