/*
 * Drives DownloadStorySupplier through each failure in turn against a local MockWebServer, then
 * checks that an existing output file short-circuits the download.
 */
package com.amazon.muse.watermarking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.amazon.muse.helpers.Result;

import java.io.File;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadStorySupplierTest {

    @Test
    public void eachDownloadFailureHasItsCodeAndLeavesNoFile() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story");
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port on loopback.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/story").toString();
        // 4096 bytes free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1, 1, 1);

        // "story" has no scheme, so it fails before any request is made.
        assertCode("download:malformedURL", new DownloadStorySupplier("story", out.getPath()).get());
        // 5000 NUL characters encode to 5000 bytes, more than the 4096 registered as free.
        server.enqueue(new MockResponse().setBody(new String(new char[5000])));
        assertCode("download:lowStorage", new DownloadStorySupplier(url, out.getPath()).get());
        server.shutdown();
        // With the server shut down the connection itself fails.
        assertCode("download:IOException", new DownloadStorySupplier(url, out.getPath()).get());
        assertFalse(out.exists());
        assertFalse(new File(out.getPath() + ".temp").exists());

        // A story already downloaded is not fetched again.
        assertTrue(out.createNewFile());
        assertTrue(new DownloadStorySupplier(url, out.getPath()).get() instanceof Result.Success);
        // Only the low-storage attempt reached the server: the malformed URL never asked, the
        // shut-down server could not answer, and the existing file needed no request.
        assertEquals(1, server.getRequestCount());
    }

    private static void assertCode(String code, Result result) {
        // A Success here throws ClassCastException, which fails the test as surely as a wrong
        // code.
        assertEquals(code, ((Result.Failure) result).getOutputData().getString(WatermarkClipHelper.KEY_ERROR_CODE));
    }
}
