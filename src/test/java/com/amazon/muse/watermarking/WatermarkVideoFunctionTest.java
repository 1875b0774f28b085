/*
 * Runs WatermarkVideoFunction on inputs that never reach the encoder: a failure handed in from an
 * earlier step, and a file that is not media. Both must end as failures with no output file
 * written.
 */
package com.amazon.muse.watermarking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.muse.helpers.Result;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The re-encode needs a device's codecs; on the JVM only what surrounds it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatermarkVideoFunctionTest {

    @Test
    public void aFailureIsPassedOnAndMediaThatCannotBeProcessedFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File in = new File(app.getFilesDir(), "story");
        Files.write(in.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        File out = new File(app.getCacheDir(), "story.mp4");
        WatermarkVideoFunction function = new WatermarkVideoFunction(app, in.getPath(), out.getPath(), 0.05, 0.05);

        Result downloadFailure = WatermarkClipHelper.getFailureResultUtil("download:serverCode", "404");
        // assertSame demands the very object passed in, so the earlier step's code and value reach
        // the caller unchanged.
        assertSame(downloadFailure, function.apply(downloadFailure));
        assertFalse(out.exists());

        // A success lets the function go on to open the input, which is plain text and cannot be
        // read as media.
        Result result = function.apply(Result.success());
        assertTrue(result instanceof Result.Failure);
        String code = ((Result.Failure) result).getOutputData().getString(WatermarkClipHelper.KEY_ERROR_CODE);
        // The code is passed as the message so a mismatch shows what code came back.
        assertTrue(code, code.startsWith("watermark:"));
        assertFalse(out.exists());
    }
}
