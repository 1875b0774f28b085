/*
 * Saves a remote story video to the public Movies folder. downloadAndWatermark first checks that
 * the id stays inside both the internal temp directory and the export directory. It then runs a
 * chain on a shared thread pool: DownloadStorySupplier fetches into the temp file,
 * WatermarkVideoFunction writes the output file, and the last stage settles the React Native
 * promise. Failures travel down the chain as Result.Failure values holding an error code and
 * message under the two keys defined here.
 */
package com.amazon.muse.watermarking;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Data;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.R;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.helpers.ExportClipHelper;
import com.amazon.muse.helpers.Result;
import com.amazon.muse.utils.FileUtils;
import com.facebook.react.bridge.Promise;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WatermarkClipHelper {

    /**
     * These keys are read back when rejecting the promise, so producers and the consumer must use
     * the same names.
     */
    public static String KEY_ERROR_CODE  = "key_error_code";
    public static String KEY_ERROR_MSG  = "key_error_msg";

    /**
     * Created once when the class loads, with the thread count from ClientConfig, and shared by
     * every download started through this helper.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(
            ClientConfig.getInstance().getInt(ClientConfigEnum.DOWNLOAD_STORY_THREAD_COUNT));

    private static String TEMP_DIR = "gameon_tmp";

    /**
     * Packs the code and message into WorkManager Data so later stages can pass the failure on
     * unchanged.
     */
    public static Result getFailureResultUtil(@NonNull String errorCode, String errorMsg) {
        Data.Builder builder = new Data.Builder();
        builder.putString(KEY_ERROR_CODE, errorCode);
        builder.putString(KEY_ERROR_MSG, errorMsg);

        return Result.failure(builder.build());
    }

    // Downloads the story, watermarks it and exports it to the public Movies folder
    public static void downloadAndWatermark(@NonNull Activity activity,
                                            @NonNull BroadcastManager broadcastManager,
                                            @NonNull String url,
                                            @NonNull String id,
                                            Double right, Double bottom,
                                            @NonNull Promise promise) {

        Context appContext = activity.getApplicationContext();
        File tempDirectory = new File(appContext.getFilesDir(), TEMP_DIR);
        // mkdir creates only this one level and its result is ignored; an existing directory is
        // simply reused.
        tempDirectory.mkdir(); // internal storage
        // this is used as temporary storage
        File inputTempFile = new File(tempDirectory.getAbsolutePath(), id);

        // export location is the public Movies folder, in a directory named after the app
        File exportDirectory = new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), appContext.getString(R.string.app_name));
        exportDirectory.mkdir();
        // this is output file after saving
        File outputFile = new File(exportDirectory.getAbsolutePath(), id);

        // Canonical paths resolve ".." and separators in the id. For example, an id of "../x"
        // resolves to the parent of the temp directory, fails the prefix test, and is rejected
        // before any network work starts.
        if (!isWithinDirectory(tempDirectory, inputTempFile)
                || !isWithinDirectory(exportDirectory, outputFile)) {
            promise.reject("download:invalidId", "Invalid story id");
            return;
        }

        // download to the temp file, then watermark it into the output file
        CompletableFuture.supplyAsync(
                new DownloadStorySupplier(url, inputTempFile.getAbsolutePath()),
                executorService)
                .thenApply(new WatermarkVideoFunction(appContext,
                        inputTempFile.getAbsolutePath(), outputFile.getAbsolutePath(),
                        right, bottom))
                .thenAccept(result -> {
                    // Only the temp file is removed here; on a download failure
                    // DownloadStorySupplier has already deleted its own files.
                    if (result instanceof Result.Success) {
                        ExportClipHelper.sendMediaMountedIntent(broadcastManager, exportDirectory);
                        notifyOnUI(activity, appContext.getString(R.string.story_saved));
                        // Clean the temp downloaded file from internal app storage after it is exported
                        inputTempFile.delete();
                        promise.resolve(null);
                    } else if (result instanceof Result.Failure) {
                        Result.Failure failure = (Result.Failure) result;
                        // Rejects with the code and message stored by getFailureResultUtil, such
                        // as "download:noInternet".
                        promise.reject(failure.getOutputData().getString(WatermarkClipHelper.KEY_ERROR_CODE),
                                failure.getOutputData().getString(WatermarkClipHelper.KEY_ERROR_MSG));
                    }
                });
    }

    /**
     * delete the temp directory within app internal storage, [gameon_tmp]
     */
    public static void cleanupTempArtifacts(Context context) {
        // Removes the whole temp directory, including any downloads that were never cleaned up
        // after export.
        File tempDirectory = new File(context.getFilesDir(), TEMP_DIR);
        FileUtils.deleteDirectory(tempDirectory.getAbsolutePath());
    }

    private static boolean isWithinDirectory(File directory, File file) {
        try {
            // The trailing separator keeps a sibling such as "gameon_tmp2" from matching the
            // prefix "gameon_tmp".
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any path that cannot be resolved is treated as outside, so the caller rejects it.
            return false;
        }
    }

    private static void notifyOnUI(Activity activity, String msg) {
        // The chain's callback may run on a pool thread, and a Toast has to be shown from the UI
        // thread.
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, msg,
                    Toast.LENGTH_SHORT).show();
        });
    }

}
