/*
 * Finds the file to upload from the metadata's assetPath and splits it into byte chunks for
 * multipart upload. getFileChunkSize applies the 5 MiB floor and is shared by splitFile and
 * getFileChunksCount, so for multipart uploads the count matches the number of chunks produced.
 * The helper is held as a stateless enum singleton.
 */
package com.amazon.glimpse.fileupload.helper;

import android.text.TextUtils;

import com.amazon.glimpse.fileupload.common.Constants;
import com.amazon.glimpse.fileupload.exception.FileUploadException;
import com.facebook.common.internal.Files;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum FileUploadHelper {
    INSTANCE;

    /**
     * Throws when assetPath is absent or empty, so the message ends in "null" or nothing.
     */
    public File getFile(ReadableMap uploadRequestMetadata) throws FileUploadException {
        String filePath = null;
        if (uploadRequestMetadata.hasKey(Constants.GLM_ASSET_PATH_KEY)) {
            filePath = getFilePathForClickedImages(uploadRequestMetadata);
        }

        if (TextUtils.isEmpty(filePath)) {
            throw new FileUploadException("Image not found for asset:" + filePath);
        }
        return new File(filePath);
    }

    private String getFilePathForClickedImages(ReadableMap uploadRequestMetadata) {
        return uploadRequestMetadata.getString(Constants.GLM_ASSET_PATH_KEY);
    }

    /**
     * Reads the whole file into memory, then copies consecutive chunkSize slices, and the last
     * slice holds the remainder. For example, 12 MiB with 5 MiB chunks gives slices of 5, 5 and 2
     * MiB. An empty file gives an empty list.
     */
    public List<byte[]> splitFile(ReadableMap uploadRequestMetadata, File file) throws IOException {
        long readBytes = 0;
        long remainingBytes = file.length();

        byte[] bytes = Files.toByteArray(file);

        List<byte[]> chunkList = new ArrayList<>();

        int chunkSize = getFileChunkSize(uploadRequestMetadata);
        while (remainingBytes > 0) {
            int size;
            if (remainingBytes < chunkSize) {
                size = (int) remainingBytes;
            } else {
                size = chunkSize;
            }

            byte[] temp = Arrays.copyOfRange(bytes, (int) readBytes, (int) readBytes + size);
            readBytes += size;
            remainingBytes -= size;
            chunkList.add(temp);
        }
        return chunkList;
    }

    /**
     * A requested size below the floor is raised, so asking for 1,048,576 bytes yields 5,242,880.
     */
    public int getFileChunkSize(ReadableMap uploadRequestMetadata) {
        int fileChunkSize = Constants.MINIMUM_FILE_CHUNK_SIZE_IN_BYTES;
        if (uploadRequestMetadata.hasKey(Constants.GLM_UPLOAD_FILE_CHUNK_SIZE_KEY)) {
            fileChunkSize = Math.max(
                    uploadRequestMetadata.getInt(Constants.GLM_UPLOAD_FILE_CHUNK_SIZE_KEY),
                    Constants.MINIMUM_FILE_CHUNK_SIZE_IN_BYTES);
        }
        return fileChunkSize;
    }

    public int getFileChunksCount(ReadableMap uploadRequestMetadata) throws FileUploadException {
        return getFileChunksCount(uploadRequestMetadata, getFile(uploadRequestMetadata));
    }

    /**
     * uploadMode must be present, since it is read with getString and compared directly. Example:
     * 11,000,000 bytes / 5,242,880 = 2.098, and ceil gives 3 chunks.
     */
    public int getFileChunksCount(ReadableMap uploadRequestMetadata, File file) {
        if (uploadRequestMetadata.getString(Constants.GLM_UPLOAD_MODE_KEY).equals(Constants.GLM_UPLOAD_MODE_MULTI_PART)) {
            int fileChunkSize = getFileChunkSize(uploadRequestMetadata);
            return (int) Math.ceil(((double) file.length()) / fileChunkSize);
        } else {
            return Constants.PARTS_IN_SINGLE_PART;
        }
    }
}
