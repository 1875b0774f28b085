/*
 * OkHttp callback for one chunk's part upload. It finds its S3FileChunk by index in the
 * UploadRequest's chunk list, records either the ETag or an exception on it, and then calls
 * MultipartUploadResponseListener.onChunkUploadCompletion with the whole request. Both outcomes
 * clear the chunk's in-progress flag.
 */
package com.amazon.glimpse.fileupload.multipart;

import android.util.Log;

import com.amazon.glimpse.fileupload.UploadRequest;
import com.amazon.glimpse.fileupload.common.Constants;
import com.amazon.glimpse.fileupload.exception.FileUploadException;
import com.amazon.glimpse.fileupload.module.FileUploadModule;
import com.facebook.common.internal.Preconditions;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MultipartUploadCallback implements Callback {
    private static final String LOG_TAG = FileUploadModule.LOG_TAG_PREFIX + ".MultipartUploadCallback";

    private UploadRequest mUploadRequest;
    private int mChunkIndex;
    private MultipartUploadResponseListener mResponseListener;

    public MultipartUploadCallback(final UploadRequest uploadRequest, final int chunkIndex,
                                   final MultipartUploadResponseListener responseListener) {
        Preconditions.checkNotNull(uploadRequest);
        mUploadRequest = uploadRequest;

        // The int is autoboxed, so this check cannot fail.
        Preconditions.checkNotNull(chunkIndex);
        mChunkIndex = chunkIndex;

        Preconditions.checkNotNull(responseListener);
        mResponseListener = responseListener;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        S3FileChunk chunk = mUploadRequest.getChunkList().get(mChunkIndex);
        chunk.setUploadException(e);
        chunk.setIsInProgress(false);

        Log.d(LOG_TAG, "Call failed for chunk index = " + chunk.getIndex());

        mResponseListener.onChunkUploadCompletion(mUploadRequest);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        S3FileChunk chunk = mUploadRequest.getChunkList().get(mChunkIndex);
        
        String responseFailureString;
        if (response.isSuccessful()) {
            if (response.code() == Constants.HTTP_RESPONSE_SUCCESS_CODE) {
                // the ETag header value is wrapped in quotes
                String etag = response.header(Constants.GLM_S3_ETAG_KEY);
                // Drops the first and last characters, so "\"abc\"" becomes abc. The header must
                // be present.
                etag = etag.substring(1, etag.length() - 1);
    
                chunk.setETag(etag);
                // Clears any error left from an earlier attempt so the chunk now reads as
                // succeeded.
                chunk.setUploadException(null);
    
                Log.d(LOG_TAG, "Http request success response: " + response + " chunk index = " + chunk.getIndex());
            } else {
                responseFailureString = "Http request failed with error response: " + response + " chunk index = " + chunk.getIndex();
                Log.d(LOG_TAG, responseFailureString);
                chunk.setUploadException(new FileUploadException(responseFailureString, response.code()));
            }
        } else {
            responseFailureString = "Unexpected Response: " + response + " chunk index = " + chunk.getIndex();
            Log.d(LOG_TAG, responseFailureString);
            chunk.setUploadException(new FileUploadException(responseFailureString, response.code()));
        }

        mResponseListener.onChunkUploadCompletion(mUploadRequest);
        response.close();

        chunk.setIsInProgress(false);
    }
}
