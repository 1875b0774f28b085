/*
 * Checks that auth broadcasts trigger client config syncs against a local MockWebServer, and that
 * the config-change React module reports them to JS. Login syncs once and emits the new config.
 * Logout syncs, sees the stage move from PROD to BETA, syncs the BETA URL, and emits one restart
 * event. The ClientConfigTestSupport helpers seed stored values, take requests and wait for
 * conditions and tagged work. tearDown cancels all work before stopping the server, so no queued
 * job calls it once it is down.
 */
package com.amazon.muse.react.modules;

import static com.amazon.muse.clientconfig.ClientConfigTestSupport.ONE_TIME_TAG;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.await;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.awaitWork;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.item;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.start;
import static com.amazon.muse.clientconfig.ClientConfigTestSupport.takeRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.work.WorkManager;

import com.amazon.muse.clientconfig.ClientConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientConfigChangeReactModuleTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The system picks the port; the config URLs built below point back at this server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        WorkManager.getInstance().cancelAllWork();
        server.shutdown();
    }

    /**
     * A sync reply: the given stage, both stage URLs on this server, startup sync off, and
     * NEW_FEATURE true as a Boolean to look for in the event.
     */
    private MockResponse configs(String stage) {
        return new MockResponse().setBody("{\"MUSE_STAGE\":{\"value\":\"" + stage + "\"},"
                + "\"MUSE_PROD_URL\":{\"value\":\"" + server.url("/prod") + "\"},"
                + "\"MUSE_BETA_URL\":{\"value\":\"" + server.url("/beta") + "\"},"
                + "\"MCC_SYNC_ON_STARTUP\":{\"value\":false,\"type\":\"Boolean\"},"
                + "\"NEW_FEATURE\":{\"value\":true,\"type\":\"Boolean\"}}");
    }

    /**
     * Sent explicitly to this package, with the event type as an extra.
     */
    private static Intent authEvent(Application app, String eventType) {
        return new Intent("com.amazon.muse.receivers.ON_USER_AUTH_UI").putExtra("eventType", eventType)
                .setPackage(app.getPackageName());
    }

    @Test
    public void loginAndLogoutSyncTheConfigAndJsHearsTheNewConfigOrOneRestartAfterAStageChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> stored = new HashMap<>();
        stored.put("MUSE_PROD_URL", server.url("/prod").toString());
        stored.put("MCC_SYNC_ON_STARTUP", false);
        // The stored values point the PROD URL at the mock server and turn startup sync off, so
        // the first request taken is the one login causes.
        start(app, stored);
        // Seeds the server items with etag "b1"; the login check below expects an empty
        // If-None-Match, so the authenticated sync does not send this etag.
        ClientConfig.getInstance().saveServerConfigItems(Arrays.asList(item("MCC_SYNC_ON_STARTUP", false),
                item("MUSE_PROD_URL", server.url("/prod").toString())), false, "", "\"b1\"", 1L);

        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        ClientConfigChangeReactModule module = new ClientConfigChangeReactModule(context);
        module.initialize();
        List<String> heard = new CopyOnWriteArrayList<>();
        // Records the event name plus the payload's config string.
        context.addDeviceEventListener((name, data) -> heard.add(name + " " + ((ReadableMap) data).getString("config")));

        // Login: an authenticated sync (no authenticated etag yet), same stage: JS gets the new startup data.
        server.enqueue(configs("PROD"));
        // One queued PROD reply, so the stage does not change.
        app.sendBroadcast(authEvent(app, "LOGIN_SUCCESS"));
        RecordedRequest login = takeRequest(server);
        assertEquals("/prod/clientconfig", login.getRequestUrl().encodedPath());
        // Empty, not "b1".
        assertEquals("", login.getHeader("If-None-Match"));
        // await polls until the condition holds; one event follows the login.
        await(() -> heard.size() == 1);
        assertTrue(heard.get(0), heard.get(0).startsWith("muse.events.clientConfigChanged {"));
        assertTrue(heard.get(0), heard.get(0).contains("\"NEW_FEATURE\":true"));

        // Logout: a base sync moves to BETA, the new stage's configs are synced once more, and JS is
        // told once to restart.
        server.enqueue(configs("BETA"));
        // Two replies: one for the base sync at /prod and one for the follow-up at /beta.
        server.enqueue(configs("BETA"));
        app.sendBroadcast(authEvent(app, "LOGOUT_SUCCESS"));
        assertEquals("/prod/clientconfig", takeRequest(server).getRequestUrl().encodedPath());
        assertEquals("/beta/clientconfig", takeRequest(server).getRequestUrl().encodedPath());
        // Waits for the one-time work to finish before counting, so a late extra event would be
        // caught.
        awaitWork(ONE_TIME_TAG);
        await(() -> heard.size() >= 2);
        // Exactly 2: the restart comes once, and the BETA syncs send no further config event.
        assertEquals(2, heard.size());
        assertEquals("muse.events.clientConfigChanged restart", heard.get(1));
    }
}
