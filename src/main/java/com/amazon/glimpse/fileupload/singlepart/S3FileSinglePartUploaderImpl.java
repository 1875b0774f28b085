/*
 * Uploads a whole file in one HTTP request: the request is marked processing, the file is read
 * into memory, and a request built from the metadata's contentType and uploadURL is queued on
 * OkHttp. A SinglePartUploadCallback later sets the final status and settles the promise given at
 * construction, so every uploadFile call on one instance reports to that same promise.
 */
package com.amazon.glimpse.fileupload.singlepart;

import com.amazon.glimpse.fileupload.FileUploader;
import com.amazon.glimpse.fileupload.UploadRequest;
import com.facebook.common.internal.Files;
import com.facebook.common.internal.Preconditions;
import com.facebook.react.bridge.Promise;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class S3FileSinglePartUploaderImpl extends FileUploader {
  private OkHttpClient mOkHttpClient;
  private Promise mPromise;

  public S3FileSinglePartUploaderImpl(final OkHttpClient okHttpClient,
                                        final Promise promise) {
    super();

    Preconditions.checkNotNull(okHttpClient);
    mOkHttpClient = okHttpClient;

    Preconditions.checkNotNull(promise);
    mPromise = promise;
  }

  /**
   * Create request and enqueue that request for async calling
   */
  @Override
  public void uploadFile(
          final UploadRequest inUploadRequest,
          final File inFile
  ) throws IOException {
    inUploadRequest.setRequestStatus(UploadRequest.RequestStatus.PROCESSING);
    // If reading fails, IOException leaves uploadFile with the status already set to processing
    // and nothing sent.
    final byte[] fileContent = Files.toByteArray(inFile);

    Request request = super.createRequest(
            inUploadRequest.getRequestMetadata().getString("contentType"),
            inUploadRequest.getRequestMetadata().getString("uploadURL"),
            fileContent
    );

    SinglePartUploadCallback callback = new SinglePartUploadCallback(
            mPromise,
            inUploadRequest
    );

    // enqueue returns at once; the callback runs on an OkHttp thread when the call finishes or
    // fails.
    mOkHttpClient.newCall(request).enqueue(callback);
  }
}
