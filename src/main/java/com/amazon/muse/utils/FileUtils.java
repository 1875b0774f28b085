package com.amazon.muse.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility class for file manipulation methods.
 */
public final class FileUtils {
    private static final MuseLog LOG = Logger.getLogger(FileUtils.class);

    private FileUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Deletes a file.
     *
     * @param filePath The path of the file to delete.
     * @return 'true' if the file was deleted.
     *         'false' if the file did not exist at time of the call.
     * @throws IOException If the file could not be deleted.
     */
    public static boolean deleteFile(final String filePath) throws IOException, SecurityException {
        File file = new File(removeFileUri(filePath));
        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException("File could not be deleted, path: " + filePath);
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes the directory and its children.
     *
     * @param filePath The path of the directory to delete.
     */
    public static void deleteDirectory(final String filePath) {
        File directory = new File(removeFileUri(filePath));
        if (directory.isDirectory()) {
            // Deletes direct children only and ignores delete() results, so a non-empty
            // subdirectory keeps both it and this directory.
            for( File child : directory.listFiles()) {
                child.delete();
            }
            directory.delete();
        }
    }

    /**
     * Moves a file to a different directory.
     *
     * @param filePath The path of the file to move.
     * @param directory The directory to move the file to.
     * @throws IOException If the file could not be moved.
     * @return The filepath to the moved file.
     */
    public static String moveFile(final String filePath, final String directory) throws IOException, SecurityException {
        File fromFile = new File(removeFileUri(filePath));
        // Keeps the source file name; an existing file of that name in the directory is truncated
        // and overwritten by FileOutputStream.
        File toFile = new File(directory, fromFile.getName());
        return moveFile(fromFile, toFile);
    }

    /**
     * Moves a file to a different location.
     *
     * @param source The source file to move.
     * @param destination The destination file.
     * @throws IOException If the file could not be moved.
     * @return The filepath to the moved file.
     */
    public static String moveFile(final File source, final File destination) throws IOException, SecurityException {
        try (
                FileChannel fromChannel = new FileInputStream(source).getChannel();
                FileChannel toChannel = new FileOutputStream(destination).getChannel()
        ) {
            // Copies bytes instead of renaming, so it works across file systems; the source is
            // removed only after every byte is copied.
            long size = fromChannel.size();
            for (long position = 0, count; position < size; position += count) {
                count = fromChannel.transferTo(position, size - position, toChannel);
                if (count <= 0) {
                    throw new IOException("File could not be moved, path: " + source.getAbsolutePath());
                }
            }
            fromChannel.close();
            // A failed delete throws IOException after the copy, leaving both files in place.
            deleteFile(source.getAbsolutePath());
        }

        return destination.getAbsolutePath();
    }

    /**
     * Removes "file://" from the path of the file.
     *
     * @param filePath the path of the file with optional file protocol at the
     *                 beginning.
     * @return the path of the file without "file://" at the beginning.
     */
    public static String removeFileUri(final String filePath) {
        // Only the exact lowercase prefix is stripped; a null path throws NullPointerException.
        if (filePath.startsWith("file://")) {
            return filePath.substring(7);
        }
        return filePath;
    }
    
    /**
     * New wrapper for new file removing file://, if it exists.
     *
     * @param filePath the path of the file with optional file protocol at the
     *                 beginning.
     * @return the file for the path without "file://" at the beginning.
     */
    public static File newFile(final String filePath) {
    	return new File(removeFileUri(filePath));
    }

    /**
     * Deletes camera files
     *  
     * @param context The context whose cache directory holds the camera files.
     */
    public static void deleteCameraFiles(Context context) {
        File cameraDir = new File(context.getCacheDir(), "Camera");
        deleteDirectory(cameraDir.getAbsolutePath());
    }
    
	/**
	 * Creates a local file to store an output segment for given package-name.
	 *
	 * @param packageName The package name of the app being recorded.
	 * @return A file to store output segment in, or null otherwise
	 */
	public static File getFilePathToSave(final Context context, final String packageName, final CaptureMode captureMode) {
		File file = getDirectory(context, packageName, captureMode);
		// Creates the grandparent directory first, then the parent; either step returns null if
		// the directory is absent and cannot be created.
		if (!(file.getParentFile().getParentFile().exists()) && !(file.getParentFile().getParentFile().mkdirs())) {
			LOG.e("Unable to create file " + file, null);
			return null;
		}
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			LOG.e("Unable to create directory for package " + packageName, null);
			return null;
		}

		// The file itself is not created here, so the logged size is 0 kb unless the file already
		// exists.
		LOG.i(String.format("Segment of size = %s saving to %s", getFileSizeKb(file), file.getAbsolutePath()));
		return file;
	}

	/**
     * @return Gets the free disk space of the device
     */
    public static long getAvailableDiskSpace() {
        // Counts bytes available to applications on the data partition, not the total free space.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * Returns the output file path for the given package name and capture mode.
     */
    private static File getDirectory(Context context, String packageName, CaptureMode captureMode) {
        return StorageUtil.getFilePath(context, packageName, captureMode, "Output");
    }

    /**
     * Returns the size of a file in Kb.
     *
     * @param file the file to determine the size of.
     * @return the size of the file in Kb as a string.
     */
    private static String getFileSizeKb(final File file) {
        // Example: 1536 bytes gives "1.5  kb".
        return file.length() / 1024.0 + "  kb";
    }
}
