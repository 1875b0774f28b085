/*
 * Exercises the clip-archive React module against a local MockWebServer and Robolectric storage.
 * Story downloads land in gameon_tmp under the app's files directory. Saving clips copies files
 * from the capture output into the public Movies/Muse directory. Device event names go into a
 * copy-on-write list so the test can read it while events may arrive from other threads. Promises
 * are JsPromise, so each call can be awaited for up to ten seconds.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.amazon.muse.react.JsPromise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArchiveClipsReactModuleTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private ArchiveClipsReactModule module;
    private File exportDirectory;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; server.url then builds URLs with it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Registers 1000 total, free and available blocks for the data directory, so free-space
        // checks on it see room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // Where saved clips are expected to appear, and where a story must not appear when its
        // processing fails.
        exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Muse");

        ReactApplicationContext context = new ReactApplicationContext(app);
        // Resuming with a set-up activity gives the context a current activity, as when the app is
        // in front.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        context.addDeviceEventListener((name, data) -> events.add(name));
        module = new ArchiveClipsReactModule(context);
        module.initialize();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The re-encode needs a device's codecs, so here the story downloads and the watermark stage
     * then rejects with its own code.
     */
    @Test
    public void downloadStoryDownloadsFromTheGivenUrlThenWatermarks() throws Exception {
        // One queued 200 reply, consumed by the story1 download.
        server.enqueue(new MockResponse().setBody("story bytes"));
        JsPromise promise = new JsPromise();
        module.downloadStory("story1", server.url("/stories/1").toString(), null, null, promise);

        // A rejection is expected even though the download works; the "watermark:" prefix tells
        // the later stage's failure apart from a download failure.
        String code = promise.awaitRejection();
        assertTrue(code, code.startsWith("watermark:"));
        // Confirms the path passed in is the one actually fetched.
        assertEquals("/stories/1", server.takeRequest().getPath());
        File downloaded = new File(app.getFilesDir(), "gameon_tmp/story1");
        assertEquals("story bytes", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        // A failure in the later stage leaves nothing in the export directory.
        assertFalse(new File(exportDirectory, "story1").exists());

        // A 404 makes the download itself fail with download:serverCode, and no story2 file is
        // left behind.
        server.enqueue(new MockResponse().setResponseCode(404));
        promise = new JsPromise();
        module.downloadStory("story2", server.url("/stories/2").toString(), null, null, promise);
        assertEquals("download:serverCode", promise.awaitRejection());
        assertFalse(new File(app.getFilesDir(), "gameon_tmp/story2").exists());

        // Cleanup removes the story1 file that was kept after the first run.
        module.cleanupDownloadedArtifacts();
        assertFalse(downloaded.exists());
    }

    @Test
    public void clipsNotYetExportedAreListedAndSavedToMovies() throws Exception {
        // Builds the layout the module scans: the Capture app directory, then
        // com.game/RECALL/Output.
        File output = new File(app.getDir("Capture", Context.MODE_PRIVATE), "com.game/RECALL/Output");
        output.mkdirs();
        Files.write(new File(output, "a.mp4").toPath(), new byte[3]);
        Files.write(new File(output, "b.mp4").toPath(), new byte[4]);
        // A thumbnail is not a clip, so the listing shows 2 clips totalling 3 + 4 = 7 bytes, not
        // 12.
        Files.write(new File(output, "a_thm.jpg").toPath(), new byte[5]);

        JSONObject info = fetchAllClipsInfo();
        assertEquals(2, info.getJSONArray("clips").length());
        assertEquals(7, info.getLong("totalMemory"));

        // The paths go in as a JSON array string; only a.mp4 is saved, and its promise is never
        // awaited because completion is watched through the event.
        module.saveClips("[\"" + new File(output, "a.mp4") + "\"]", new JsPromise());
        // Up to 200 rounds of a 10 ms sleep plus a main-looper idle, so events posted to the main
        // thread get delivered.
        for (int i = 0; i < 200 && !events.contains(ArchiveClipsReactModule.ON_ARCHIVE_CLIPS_COMPLETION); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.contains(ArchiveClipsReactModule.ON_ARCHIVE_CLIPS_COMPLETION));
        // 3 bytes, the same as the source a.mp4.
        assertEquals(3, new File(exportDirectory, "a.mp4").length());

        // After the export only b.mp4 is listed, so a clip already in the export directory drops
        // out.
        info = fetchAllClipsInfo();
        assertEquals(1, info.getJSONArray("clips").length());
        assertTrue(info.getJSONArray("clips").getString(0).endsWith("b.mp4"));
    }

    /**
     * Passes an empty string as the first argument and parses the resolved value as JSON text.
     */
    private JSONObject fetchAllClipsInfo() throws Exception {
        JsPromise promise = new JsPromise();
        module.fetchAllClipsInfo("", promise);
        return new JSONObject((String) promise.await());
    }
}
