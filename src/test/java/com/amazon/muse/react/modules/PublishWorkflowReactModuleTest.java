/*
 * Drives PublishWorkflowReactModule's upload path against a local MockWebServer. An 11 MiB story
 * under files/publish/wf1 is first sent as signed-URL parts, then sent whole, and then its
 * workflow is completed. The dispatcher records every request in `puts` and answers with an Etag
 * built from the request path, so the module's returned eTags and byte counts can be checked
 * against what the server saw. The server is started before, and shut down after, each test.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.amazon.muse.react.JsHost;
import com.amazon.muse.react.JsPromise;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishWorkflowReactModuleTest {
    /**
     * Bytes in one mebibyte, used to size the test file.
     */
    private static final int MIB = 1024 * 1024;
    private final MockWebServer server = new MockWebServer();
    /**
     * Written by the server's threads and read by the test thread once the uploads have resolved.
     */
    private final List<RecordedRequest> puts = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The dispatcher runs on MockWebServer threads, so appends are synchronized on the
                // list itself.
                synchronized (puts) {
                    puts.add(request);
                }
                MockResponse response = new MockResponse().setHeader("Etag", "\"tag" + request.getPath() + "\"");
                // The single-part PUT answers after the processor's one-second poll has passed.
                return request.getPath().equals("/whole")
                        ? response.setHeadersDelay(1500, TimeUnit.MILLISECONDS) : response;
            }
        });
        // Port 0 lets the system choose a free port; URLs below read it back through getPort().
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void aStoryIsUploadedInPartsAndWholeThenCompleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PublishWorkflowReactModule module = JsHost.module("PublishWorkflow");
        File dir = new File(app.getFilesDir(), "publish/wf1");
        dir.mkdirs();
        File video = new File(dir, "story.mp4");
        // 11 MiB of one repeated byte; the module must split this size into exactly 3 chunks.
        byte[] content = new byte[11 * MIB];
        Arrays.fill(content, (byte) 7);
        Files.write(video.toPath(), content);

        // The workflow id matches the directory name, which complete() later deletes.
        module.init("wf1");
        Map<String, Object> multipart = new HashMap<>();
        multipart.put("uploadMode", "MULTIPART");
        multipart.put("contentType", "video/mp4");
        multipart.put("assetPath", video.getPath());
        // Only uploadMode, contentType and assetPath are given; the count is worked out from the
        // file at assetPath.
        assertEquals(3, JsPromise.result(p -> module.getFileChunksCount(Arguments.makeNativeMap(multipart), p)));

        List<Object> parts = new ArrayList<>();
        // Part numbers start at 1, and each part gets its own URL path, so each response's Etag
        // names its part.
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> part = new HashMap<>();
            part.put("partNumber", i);
            part.put("signedURL", "http://127.0.0.1:" + server.getPort() + "/part" + i);
            parts.add(part);
        }
        // makeNativeMap turns this nested list of maps into the array the module reads.
        multipart.put("partSignedUrls", parts);
        ReadableArray eTags = (ReadableArray) JsPromise.result(
                p -> module.uploadAsset("wf1", Arguments.makeNativeMap(multipart), p));
        // The module resolves with one {partNumber, eTag} map per part, in part order.
        assertEquals(3, eTags.size());
        for (int i = 0; i < 3; i++) {
            ReadableMap part = eTags.getMap(i);
            assertEquals(i + 1, part.getInt("partNumber"));
            assertEquals("tag/part" + (i + 1), part.getString("eTag"));
        }
        // Only the total is checked: the part bodies add up to the file length, with nothing lost
        // or sent twice overall.
        int received = 0;
        for (RecordedRequest put : puts) {
            assertEquals("PUT", put.getMethod());
            assertEquals("video/mp4", put.getHeader("Content-Type"));
            received += put.getBodySize();
        }
        assertEquals(content.length, received);

        Map<String, Object> single = new HashMap<>();
        single.put("uploadMode", "SINGLEPART");
        single.put("contentType", "video/mp4");
        single.put("assetPath", video.getPath());
        single.put("uploadURL", "http://127.0.0.1:" + server.getPort() + "/whole");
        // A single-part upload resolves with null, not with an eTag.
        assertNull(JsPromise.result(p -> module.uploadAsset("wf1", Arguments.makeNativeMap(single), p)));
        // One PUT of the whole file, not one more for every poll while it is on its way.
        assertEquals(4, puts.size());
        // Index 3 is the whole-file request, and its body must be the file byte for byte.
        assertArrayEquals(content, puts.get(3).getBody().readByteArray());

        // A SUCCESS completion deletes the workflow directory and shows the published toast.
        module.complete("wf1", "story1", "SUCCESS");
        assertFalse(dir.exists());
        assertEquals("Your story was published", ShadowToast.getTextOfLatestToast());
    }
}
