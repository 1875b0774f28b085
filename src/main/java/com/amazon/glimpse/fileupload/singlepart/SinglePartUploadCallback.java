/*
 * Turns the outcome of a queued single-part upload into a status on the UploadRequest and a
 * settled promise. Only a successful response whose code equals
 * Constants.HTTP_RESPONSE_SUCCESS_CODE completes and resolves; any other response or a transport
 * failure marks the request for retry and rejects.
 */
package com.amazon.glimpse.fileupload.singlepart;

import com.amazon.glimpse.fileupload.UploadRequest;
import com.amazon.glimpse.fileupload.common.Constants;
import com.amazon.glimpse.fileupload.exception.FileUploadException;
import com.facebook.common.internal.Preconditions;
import com.facebook.react.bridge.Promise;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SinglePartUploadCallback implements Callback {
  private Promise mPromise;
  private UploadRequest mUploadRequest;

  public SinglePartUploadCallback(
          final Promise promise,
          final UploadRequest uploadRequest
  ) {
    super();

    Preconditions.checkNotNull(promise);
    mPromise = promise;

    Preconditions.checkNotNull(uploadRequest);
    mUploadRequest = uploadRequest;
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    // isSuccessful is true for codes 200 to 299, so a code in that range other than the constant
    // still goes to the retry branch below.
    if (response.isSuccessful()) {
      if (response.code() == Constants.HTTP_RESPONSE_SUCCESS_CODE) {
        // success, resolve with a null value
        mUploadRequest.setRequestStatus(UploadRequest.RequestStatus.COMPLETE);
        mPromise.resolve(null);
      } else {
        // else fail with retryable error
        mUploadRequest.setRequestStatus(UploadRequest.RequestStatus.RETRY);
        mPromise.reject(
                new FileUploadException("Http request failed with error response: " + response)
        );
      }
    } else {
      mUploadRequest.setRequestStatus(UploadRequest.RequestStatus.RETRY);
      mPromise.reject(
              new FileUploadException("Unexpected http response " + response)
      );
    }
    // Closing the response after every branch releases its body and connection back to OkHttp.
    response.close();
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // Immediate failure, such as a timeout or no connection: the request is tried again
    mUploadRequest.setRequestStatus(UploadRequest.RequestStatus.RETRY);
    // The IOException itself is passed to reject, so the caller sees the transport error rather
    // than a FileUploadException.
    mPromise.reject(e);
  }
}
