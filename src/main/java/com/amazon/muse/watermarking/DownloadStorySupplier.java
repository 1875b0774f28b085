/*
 * Downloads a story over HTTP into a local file and reports the outcome as a Result rather than
 * throwing. It writes to a sibling ".temp" file and renames it to the target only after the whole
 * body is read. Every failure path, including the early status and disk-space returns, passes
 * through the finally block. That block closes streams, disconnects, and deletes both the temp and
 * target files whenever the result is a Failure.
 */
package com.amazon.muse.watermarking;

import com.amazon.muse.helpers.Result;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.function.Supplier;

public class DownloadStorySupplier implements Supplier<Result> {
    private static final MuseLog logger = Logger.getLogger(DownloadStorySupplier.class);

    private final String inputStoryURL;
    private final String outputFilePath;

    public DownloadStorySupplier(String inputStoryURL, String outputFilePath) {
        this.inputStoryURL = inputStoryURL;
        this.outputFilePath = outputFilePath;
    }

    @Override
    public Result get() {
        // finalFile is the downloaded output file
        File finalFile = new File(this.outputFilePath);

        // Return success if the story for the given id already exists
        if (finalFile.exists()) {
            // No size or content check is made, so any file already at this path counts as a
            // finished download.
            return Result.success();
        }

        // If a temp file is left over from an earlier run, FileOutputStream truncates it before
        // writing.
        File tempFile = new File(finalFile.getAbsolutePath() + ".temp");
        URL url;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // This default stays in place only if no branch below assigns a result, and the finally
        // block returns whatever result holds.
        Result result = WatermarkClipHelper.getFailureResultUtil("download:unknown", "Unknown download failure");

        try {
            // open new url connection
            url = new URL(this.inputStoryURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // fail if the server does not send a 200 status code
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails, including redirects or partial content that
                // HttpURLConnection did not follow itself.
                result = WatermarkClipHelper.getFailureResultUtil("download:serverCode", "Server sent non 200 code");
                urlConnection.disconnect();
                return result;
            }

            // fail if not enough disk space
            if (FileUtils.getAvailableDiskSpace() < urlConnection.getContentLength()) {
                result = WatermarkClipHelper.getFailureResultUtil("download:lowStorage", "Not enough space on device");
                urlConnection.disconnect();
                return result;
            }

            inputStream = urlConnection.getInputStream();
            outputStream = new FileOutputStream(tempFile);

            // Copies in 4 KB chunks, writing only the count bytes each read returned, so the last
            // partial chunk is not padded.
            byte data[] = new byte[4096];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            // The target name appears only after the full copy, so readers never see a
            // half-written target file.
            tempFile.renameTo(finalFile);
            result = Result.success();
            return result;

        } catch (MalformedURLException mue) {
            result = WatermarkClipHelper.getFailureResultUtil(
                    "download:malformedURL", mue.getMessage());

        } catch (UnknownHostException uhe) {
            result = WatermarkClipHelper.getFailureResultUtil(
                    "download:noInternet", uhe.getMessage());

        } catch (IOException ie) {
            result = WatermarkClipHelper.getFailureResultUtil(
                    "download:IOException", ie.getMessage());

        } catch (Exception e) {
            result = WatermarkClipHelper.getFailureResultUtil(
                    "download:Exception", e.getMessage());

        } finally {
            // Runs on every path, including the early returns, so streams and the connection are
            // released whatever happened.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                logger.e("unable to close IO streams", e,
                        new Metric(MetricNS.WATERMARKING, MetricResult.ERROR,
                                "MemoryLeak"));
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Deleting both files on failure means a failed attempt leaves nothing behind for the
            // exists check to mistake for a finished download.
            if (result instanceof Result.Failure) {
                tempFile.delete();
                finalFile.delete();
            }
            // any other throwable is swallowed and the current result returned
            return result;
        }
    }
}
