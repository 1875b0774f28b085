/*
 * Chooses an S3 uploader for an upload request by its "uploadMode" metadata. Every uploader it
 * returns shares one OkHttp client, kept in a static field and built lazily.
 */
package com.amazon.glimpse.fileupload;

import com.amazon.glimpse.fileupload.multipart.S3FileMultiPartUploaderImpl;
import com.amazon.glimpse.fileupload.singlepart.S3FileSinglePartUploaderImpl;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public enum FileUploadFactory {
    INSTANCE;
    private static OkHttpClient okHttpClient;

    /**
     * Get the appropriate FileUploader for the request's upload mode.
     */
    public FileUploader getFileUploader(UploadRequest uploadRequest) {
        String uploadMode = uploadRequest.getRequestMetadata().getString("uploadMode");

        // The client is built only on the first call. Its write timeout, in seconds, comes from
        // that first request's "timeOutInterval" or defaults to 300. Later requests reuse the
        // client as is, so their "timeOutInterval" has no effect.
        if (okHttpClient == null) {
            int okhttpTimeout = 300;
            if (uploadRequest.getRequestMetadata().hasKey("timeOutInterval")) {
                okhttpTimeout = uploadRequest.getRequestMetadata().getInt("timeOutInterval");
            }
            okHttpClient = new OkHttpClient.Builder().writeTimeout(okhttpTimeout, TimeUnit.SECONDS).build();
        }

        // "MULTIPART" and "SINGLEPART" must match exactly, including case, and any other mode
        // throws IllegalArgumentException. Only the single-part uploader is given the request's
        // promise.
        if(uploadMode.equals("MULTIPART"))
                return new S3FileMultiPartUploaderImpl(okHttpClient);
        else if(uploadMode.equals("SINGLEPART"))
            return new S3FileSinglePartUploaderImpl(okHttpClient, uploadRequest.getPromise());
        else
            throw new IllegalArgumentException("Mode not supported: " + uploadMode);
    }
}
