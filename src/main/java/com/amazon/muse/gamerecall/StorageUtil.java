package com.amazon.muse.gamerecall;

import android.content.Context;

import java.io.File;

/**
 * This class provides with file paths for and from different format
 */
public final class StorageUtil {

    /**
     * Provide with file where we need to save the video
     *
     * @param mode {@link CaptureMode}, may be null
     */
    public static File getFilePath(Context context, String pkg, CaptureMode mode, String folder) {
        final File dir = getParentDirectory(context, pkg, mode,folder);
        // Names are unique only per millisecond. Two calls in the same millisecond in one folder
        // give the same file.
        final String fileName = "Motion_capture_segment_" + System.currentTimeMillis() + ".mp4";
        return new File(dir, fileName);
    }

    /**
     * Get the folder where the segments should be saved
     */
    private static File getParentDirectory(Context context, String pkg, CaptureMode mode, String folder) {
        String relativeFolderPath = pkg;
        if(mode != null){
            // The folder is used only when a mode is given. For example pkg "a", a mode with value
            // "v" and folder "Segments" give Capture/a/v/Segments.
            relativeFolderPath = relativeFolderPath +  File.separator + mode.getValue();
            if(folder != null){
                relativeFolderPath = relativeFolderPath + File.separator + folder;
            }
        }
        File file = new File(getCapturePath(context), relativeFolderPath);
        // Creates the directories as a side effect, so even lookups of existing files create them.
        file.mkdirs();
        return file;
    }

    /**
     * base path for capturing segments
     */
    public static File getCapturePath(Context context) {
        // The directory is private to the app and created if absent.
        return context.getDir("Capture", Context.MODE_PRIVATE);
    }


    public static File getFileFromName(Context context, String pkg, CaptureMode captureMode, String dir, String videoIdentifier) {
        File videoPath = getParentDirectory(context, pkg, captureMode,dir);
        return new File(videoPath, videoIdentifier);

    }

    public static File getFilePathForThumbnail(Context context, String pkg, CaptureMode capturemode, String videoName) {
        File parentDirectory = getParentDirectory(context, pkg, capturemode,"Output");
        // Keeps the part before the first dot. "clip.mp4" gives "clip_thm.jpg".
        String thumbnailFileName = videoName.split("\\.")[0] + "_thm.jpg";
        return new File(parentDirectory, thumbnailFileName);
    }

}
