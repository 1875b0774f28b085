/*
 * Base type for uploaders that send the file of an UploadRequest. Subclasses implement uploadFile
 * and can build their HTTP PUT with createRequest.
 */
package com.amazon.glimpse.fileupload;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class FileUploader {
    /**
     * Main method to upload a file
     * @throws IOException
     */
    public abstract void uploadFile(UploadRequest uploadRequest, File file) throws IOException, InterruptedException, TimeoutException;

    /**
     * Builds a PUT that sends the whole byte array to a presigned URL, with Content-Length set
     * from the array. For example, a 5-byte array gives "Content-Length: 5".
     */
    public Request createRequest(String contentType, String presignedUrl, byte[] arr) {
        RequestBody body = RequestBody.create(MediaType.parse(contentType), arr);
        Request request = new Request.Builder()
                .url(presignedUrl)
                .addHeader("Content-Type", contentType)
                .addHeader("Content-Length", String.valueOf(arr.length))
                .put(body)
                .build();
        return request;
    }
}
