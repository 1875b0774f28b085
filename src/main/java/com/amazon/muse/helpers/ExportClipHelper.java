/*
 * Gathers recorded .mp4 clips from every directory named "Output" beneath the app's capture
 * storage and copies chosen ones into a folder named after the app under the public Movies
 * directory. fetchAllClipsInfo lists the candidates and totals their byte size, skipping any clip
 * whose file name already exists in that Movies folder. exportClips copies a list of paths there
 * and counts failures. It then asks the media scanner to index the folder, broadcasts a completion
 * intent and shows a toast. Both methods use the same Movies/<app_name> folder, so clips exported
 * by one drop out of the next listing.
 */
package com.amazon.muse.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.R;
import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class ExportClipHelper {

    private static final MuseLog logger = Logger.getLogger(ExportClipHelper.class);

    /**
     * Throwing here stops even a reflective call from creating an instance; every member is
     * static.
     */
    private ExportClipHelper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Result of a clip scan: the absolute paths of clips not yet exported, and their summed size
     * in bytes as reported by File.length.
     */
    public static class ExportClipInfo {
        private List<String> clips;
        private long totalMemory;

        public List<String> getClips() {
            return clips;
        }

        public long getTotalMemory() {
            return totalMemory;
        }

        public ExportClipInfo(final List<String> clips, final long totalMemory) {
            this.clips = clips;
            this.totalMemory = totalMemory;
        }
    }

    /**
     * A null or empty directoryPath scans the whole capture root; otherwise only that subdirectory
     * is scanned. Matching against exported clips is by file name only, so Output/a.mp4 is skipped
     * when Movies/<app_name>/a.mp4 exists, even if the two files differ.
     */
    public static ExportClipInfo fetchAllClipsInfo(final Context context, final String directoryPath) {
        final File capturePath = StorageUtil.getCapturePath(context);
        final File drivePath = StringUtils.isNotEmpty(directoryPath)
                ? new File(capturePath, directoryPath)
                : capturePath;
        final List<File> outputFiles = findDirectoriesWithSameName("Output", drivePath);
        final List<String> clips = new ArrayList<>();
        final Set<String> exportedClips = getAllExportedClips(context.getString(R.string.app_name));
        long totalMemory = 0;
        for (final File file : outputFiles) {
            // listFiles returns null when the entry is not a readable directory, and such entries
            // are skipped. Only files directly inside each Output directory are checked; deeper
            // Output directories arrive as separate entries of outputFiles.
            if (file.listFiles() != null) {
                for (final File mp4 : Objects.requireNonNull(file.listFiles())) {
                    if (mp4.getName().endsWith(".mp4") && !exportedClips.contains(mp4.getName())) {
                        clips.add(mp4.getAbsolutePath());
                        // Example: two new clips of 3000 and 5000 bytes give a totalMemory of
                        // 8000.
                        totalMemory += mp4.getAbsoluteFile().length();
                    }
                }
            }
        }
        return new ExportClipInfo(clips, totalMemory);
    }

    public static void exportClips(final List<String> clips, final BroadcastManager broadcastManager,
                                   final Activity activity, final Context context) {
        // This is the same folder that getAllExportedClips reads, which is why exported clips
        // vanish from later fetchAllClipsInfo results.
        final File dir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                context.getString(R.string.app_name));
        // The result of mkdir is not checked; if the folder is missing, each createNewFile below
        // throws IOException and that clip is counted as a failure.
        dir.mkdir();
        int failureVideoCount = 0;
        for (final String path : clips) {
            try {
                File videoFile = new File(dir, getVideoName(path));
                // createNewFile returns false when a file of that name already exists; the clip is
                // then left alone and still counts as saved in the message.
                if (videoFile.createNewFile()) {
                    copyFile(path, videoFile);
                }
            } catch (final FileNotFoundException e) {
                // The missing-source case differs from the general IOException case only in its
                // metric name; both lower the saved count.
                failureVideoCount++;
                logger.e("unable to export clips", e,
                        new Metric(MetricNS.ARCHIVE_CLIPS, MetricResult.ERROR, "Clips.VideoNotFound"));
            } catch (final IOException e) {
                failureVideoCount++;
                logger.e("unable to export clips", e,
                        new Metric(MetricNS.ARCHIVE_CLIPS, MetricResult.ERROR, "Clips.ArchiveError"));
            }
        }
        // The scan request covers the whole export folder rather than each copied file.
        sendMediaMountedIntent(broadcastManager, dir);
        sendLocalArchiveCompleteEvent(context);
        // Example: 5 paths with 2 failures show "Successfully saved 3 out of 5 videos."; an empty
        // list shows 0 out of 0.
        notifyOnUI(clips, activity, failureVideoCount);
        logger.i(getMessage(clips.size(), failureVideoCount),
                new Metric(MetricNS.ARCHIVE_CLIPS, MetricResult.SUCCESS, "Clips.Archived"));
    }

    /**
     * Returns bare file names, not paths. An absent or unreadable folder yields an empty set, so
     * every clip counts as new.
     */
    private static Set<String> getAllExportedClips(final String appName) {
        final File dir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                appName);
        final Set<String> filenames = new HashSet<>();
        if (dir.listFiles() != null) {
            for (File file : Objects.requireNonNull(dir.listFiles())) {
                filenames.add(file.getName());
            }
        }
        return filenames;
    }

    private static void notifyOnUI(final List<String> clips, final Activity activity,
                                   final int failureVideoCount) {
        final String message = getMessage(clips.size(), failureVideoCount);
        // A Toast has to be shown on the main thread, so it is posted there, which lets
        // exportClips run on a background thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }

    private static void sendLocalArchiveCompleteEvent(final Context context) {
        // Goes out through the Context rather than through the BroadcastManager used for the scan
        // request; receivers match on this action string.
        final Intent archiveCompletedIntent = new Intent("muse.archiveClips.Complete");
        context.sendBroadcast(archiveCompletedIntent);
    }

    /**
     * Public, so other code can request a scan; despite the parameter name, exportClips passes the
     * export folder.
     */
    public static void sendMediaMountedIntent(BroadcastManager broadcastManager, File videoFile) {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri fileContentUri = Uri.fromFile(videoFile.getAbsoluteFile());
        intent.setData(fileContentUri);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * On a read or write failure the partial destination is deleted and the error is rethrown
     * as it is, so a missing source reaches callers as FileNotFoundException. The input stream is
     * closed before the output stream.
     */
    private static void copyFile(final String source, final File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The destination is opened before the source, so a missing source has already created
            // an empty destination; the catch below deletes it.
            os = new FileOutputStream(dest);
            is = new FileInputStream(new File(source));
            // Copies in 1024-byte chunks. read returns -1 only at end of stream, and only length
            // bytes of the buffer are written each time, since the last chunk may be short.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (final IOException ex) {
            // delete the partially written output file on failure
            FileUtils.deleteFile(dest.getAbsolutePath());
            throw ex;
        } finally {
            try {
                try {
                    if (null != is) {
                        is.close();
                    }
                } finally {
                    if (null != os) {
                        os.close();
                    }
                }
            } catch (final RuntimeException ex) {
                logger.d("unable to close stream");
            }
        }
    }

    private static String getVideoName(final String path) {
        // Keeps the part after the last '/', so "/x/Output/clip.mp4" becomes "clip.mp4". Clips
        // with the same name in different Output directories therefore map to one destination, and
        // only the first is copied.
        final String[] split = path.split("/");
        return split[split.length - 1];
    }

    private static List<File> findDirectoriesWithSameName(String targetDirName, File root) {
        List<File> result = new ArrayList<>();
        // Depth-first walk: a matching directory is added before its own subdirectories are
        // searched, and it is searched too, so Output/Output yields both.
        if (root.listFiles() != null) {
            for (File file : Objects.requireNonNull(root.listFiles())) {
                if (file.isDirectory()) {
                    if (file.getName().equals(targetDirName)) {
                        result.add(file);
                    }
                    result.addAll(findDirectoriesWithSameName(targetDirName, file));
                }
            }
        }
        return result;
    }

    /**
     * DefaultLocale is suppressed because format is called without a Locale; only %d placeholders
     * are used.
     */
    @SuppressLint("DefaultLocale")
    private static String getMessage(final int clipSize, final int failureVideoCount) {
        return String.format("Successfully saved %d out of %d videos.",
                clipSize - failureVideoCount, clipSize);
    }
}
