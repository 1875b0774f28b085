/*
 * Drives FileUploadModule against a local MockWebServer, whose dispatcher records every request
 * path and answers by path. The tests cover multipart and single-part uploads: a part count that
 * does not match the file, a part that fails once and is resent, and a 403 that ends the upload
 * with an empty eTag. They also cover a request held back while offline and started by the
 * connectivity broadcast, a failed single-part call sent again once a server listens, and a
 * missing asset path when counting chunks. Results reach the test through JsPromise, whose await
 * and awaitRejection block until the module settles it.
 */
package com.amazon.glimpse.fileupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.amazon.glimpse.fileupload.module.FileUploadModule;
import com.amazon.muse.react.JsPromise;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestQueueProcessorTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the server records paths on its own thread while the test reads them.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                // The slow path holds its headers back one second, keeping that part in flight
                // while other parts are answered.
                if (path.equals("/slow")) {
                    return new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setHeader("Etag", "\"slow\"");
                }
                if (path.equals("/forbidden")) {
                    return new MockResponse().setResponseCode(403);
                }
                // The first request to /flaky gets a 500 and later ones succeed; the count
                // includes the path just added above, so 1 means the first request.
                if (path.equals("/flaky") && Collections.frequency(paths, path) == 1) {
                    return new MockResponse().setResponseCode(500);
                }
                // Every other path answers 200 with an ETag built from the path: /flaky gives the
                // quoted value tag/flaky, which the module reports without the quotes.
                return new MockResponse().setHeader("Etag", "\"tag" + path + "\"");
            }
        });
        // Port 0 lets the system choose a free port, read back through getPort when URLs are
        // built.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Builds multipart metadata with one signed URL per given path, numbering the parts from 1 in
     * the given order.
     */
    private Map<String, Object> onePart(File file, String... paths) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("uploadMode", "MULTIPART");
        metadata.put("contentType", "video/mp4");
        metadata.put("assetPath", file.getPath());
        Object[] parts = new Object[paths.length];
        for (int i = 0; i < paths.length; i++) {
            Map<String, Object> part = new HashMap<>();
            part.put("partNumber", i + 1);
            part.put("signedURL", "http://127.0.0.1:" + server.getPort() + paths[i]);
            parts[i] = part;
        }
        metadata.put("partSignedUrls", parts);
        return metadata;
    }

    private JsPromise upload(FileUploadModule module, Map<String, Object> metadata) throws Exception {
        JsPromise promise = new JsPromise();
        // Every upload in these tests uses the same workflow id, wf.
        module.uploadFile("wf", Arguments.makeNativeMap(metadata), promise);
        return promise;
    }

    /**
     * Sets the state of every network the shadowed ConnectivityManager reports, so the module sees
     * the device as online or offline.
     */
    private void setConnected(Application app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void failedPartsRetryAForbiddenPartEndsTheUploadAndANetworkReturnResumesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileUploadModule module = new FileUploadModule(new ReactApplicationContext(app));
        File file = new File(app.getFilesDir(), "clip.mp4");
        // One megabyte of zeros: the two-URL upload below is rejected at this size, while the
        // six-megabyte file in the other test is accepted with two URLs.
        Files.write(file.toPath(), new byte[1024 * 1024]);

        // Each signed URL must have its part of the file.
        assertEquals("FileUploadException", upload(module, onePart(file, "/a", "/b")).awaitRejection());

        // A part that fails is sent again on a later poll, and the upload then resolves.
        ReadableArray retried = (ReadableArray) upload(module, onePart(file, "/flaky")).await();
        assertEquals("tag/flaky", retried.getMap(0).getString("eTag"));
        // Two requests to /flaky: the failed first attempt and the retry that resolved the upload.
        assertEquals(2, Collections.frequency(paths, "/flaky"));

        // A 403 cannot succeed with the same URL: JS gets the part with no eTag.
        ReadableArray forbidden = (ReadableArray) upload(module, onePart(file, "/forbidden")).await();
        // The promise resolves rather than rejects, with an empty eTag for the forbidden part.
        assertEquals("", forbidden.getMap(0).getString("eTag"));

        // Without a network the request waits; the connectivity broadcast starts it.
        setConnected(app, false);
        JsPromise waiting = upload(module, onePart(file, "/resumed"));
        // Long enough for polls to pass while offline, with the request still not sent.
        Thread.sleep(1500);
        assertFalse(waiting.isSettled());
        assertFalse(paths.contains("/resumed"));
        setConnected(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast receiver runs on the main looper, which must be idled for it to handle the
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tag/resumed", ((ReadableArray) waiting.await()).getMap(0).getString("eTag"));
        // The forbidden part was not sent again by any later poll.
        assertEquals(1, Collections.frequency(paths, "/forbidden"));
    }

    @Test
    public void aForbiddenPartSettlesOnceAFailedCallIsRetriedAndAMissingFileRejects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileUploadModule module = new FileUploadModule(new ReactApplicationContext(app));
        File file = new File(app.getFilesDir(), "clip.mp4");
        // Six megabytes, so the two-URL upload below matches the part count and is accepted.
        Files.write(file.toPath(), new byte[6 * 1024 * 1024]);

        // A single-part upload whose call fails is rejected, and sent again on a later poll.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        Map<String, Object> single = new HashMap<>();
        single.put("uploadMode", "SINGLEPART");
        single.put("contentType", "video/mp4");
        single.put("uploadURL", "http://127.0.0.1:" + closed.getLocalPort() + "/later");
        single.put("assetPath", file.getPath());
        upload(module, single).awaitRejection();
        MockWebServer later = new MockWebServer();
        later.enqueue(new MockResponse());
        // Starting a server on that same port lets the queued request succeed on a later poll;
        // takeRequest waits up to five seconds for it.
        later.start(InetAddress.getByName("127.0.0.1"), closed.getLocalPort());
        assertNotNull(later.takeRequest(5, TimeUnit.SECONDS));

        // The 403 comes back while the first part is still in flight; JS hears of it once.
        AtomicInteger settlements = new AtomicInteger();
        // Counts resolve calls, so the test can tell whether the forbidden result settled the
        // promise more than once.
        JsPromise forbidden = new JsPromise() {
            @Override
            public synchronized void resolve(Object value) {
                settlements.incrementAndGet();
                super.resolve(value);
            }
        };
        module.uploadFile("wf", Arguments.makeNativeMap(onePart(file, "/slow", "/forbidden")), forbidden);
        // The forbidden second part settles the promise while /slow is still held back by its
        // one-second delay.
        assertEquals("", ((ReadableArray) forbidden.await()).getMap(1).getString("eTag"));
        // Waits past the slow response, so a second settlement from it would show in the count.
        Thread.sleep(2000);
        assertEquals(1, settlements.get());
        later.shutdown();

        // Counting the parts of metadata with no file rejects the promise.
        single.remove("assetPath");
        JsPromise count = new JsPromise();
        module.getFileChunksCount(Arguments.makeNativeMap(single), count);
        assertEquals("FileUploadException", count.awaitRejection());
    }
}
