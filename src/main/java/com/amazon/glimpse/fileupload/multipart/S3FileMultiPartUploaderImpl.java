/*
 * Uploads a file in fixed-size parts, each sent as its own asynchronous OkHttp call to a presigned
 * URL, and settles the caller's promise once every part has reported back. uploadFile reads the
 * file in order and skips parts whose eTag is already set, so a paused or retried request picks up
 * where it stopped. Between parts it waits until fewer parts are in flight and the heap has room
 * for another chunk. Completions arrive through onChunkUploadCompletion, which fails, retries or
 * resolves the request. The UploadRequest's status is the state both sides share: the read loop
 * stops on FAILED, and either side can set PAUSED or RETRY.
 */
package com.amazon.glimpse.fileupload.multipart;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.glimpse.fileupload.FileUploader;
import com.amazon.glimpse.fileupload.RequestQueueProcessor;
import com.amazon.glimpse.fileupload.UploadRequest;
import com.amazon.glimpse.fileupload.common.Constants;
import com.amazon.glimpse.fileupload.exception.FileUploadException;
import com.amazon.glimpse.fileupload.helper.FileUploadHelper;
import com.facebook.common.internal.Preconditions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Passes itself as the listener for every part's callback, so completion handling runs under this
 * instance's monitor, the same lock that guards additions to the chunk list.
 */
public class S3FileMultiPartUploaderImpl extends FileUploader implements MultipartUploadResponseListener {
    private static final String LOG_TAG = "FileUpload.Uploader";
    private static final long SLEEP_FOR_MEMORY_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
    private static final long WAIT_FOR_IN_PROGRESS_UPLOADS = TimeUnit.MINUTES.toMillis(15);
    /**
     * Used only to log the chunk size in whole megabytes, so integer division truncates; a 5.5 MB
     * chunk logs as 5.
     */
    private static final int MEGABYTES = 1 * 1024 * 1024;
    /**
     * Poll interval for both waits: the 15-minute in-flight wait allows up to 1800 polls and the
     * 2-minute memory wait up to 240.
     */
    private static final int RESOURCE_WAIT_MS = 500;
    private OkHttpClient mOkHttpClient;
    private FileUploadHelper mFileUploadHelper;

    public S3FileMultiPartUploaderImpl(OkHttpClient okHttpClient) {
        this(okHttpClient, FileUploadHelper.INSTANCE);
    }

    /**
     * Lets a different helper be supplied; both dependencies are checked for null here so a
     * missing one fails at construction rather than mid-upload.
     */
    S3FileMultiPartUploaderImpl(OkHttpClient okHttpClient, FileUploadHelper fileUploadHelper) {
        Preconditions.checkNotNull(okHttpClient);
        this.mOkHttpClient = okHttpClient;

        Preconditions.checkNotNull(fileUploadHelper);
        this.mFileUploadHelper = fileUploadHelper;
    }

    @Override

    public void uploadFile(UploadRequest uploadRequest,File uploadFile) throws IOException, TimeoutException, InterruptedException {
        // Set before anything else so networkCheck, which only pauses a PROCESSING request, can
        // act on callbacks from this pass.
        uploadRequest.setRequestStatus(UploadRequest.RequestStatus.PROCESSING);
        int uploadChunksCount = mFileUploadHelper.getFileChunksCount(uploadRequest.getRequestMetadata(), uploadFile);
        int chunkSize = mFileUploadHelper.getFileChunkSize(uploadRequest.getRequestMetadata());
        Log.d(LOG_TAG, "Upload chunkSize (MB) = " + chunkSize / MEGABYTES);
        // Each part needs its own signed URL, so a count mismatch rejects the promise before the
        // file is opened, and the request leaves the queue.
        if (!isValidMultipartUpload(uploadChunksCount, uploadRequest)) {
            uploadRequest.setRequestStatus(UploadRequest.RequestStatus.FAILED);
            sendResults(uploadRequest, null,
                    new FileUploadException("The signed url count does not match with file chunk count"));
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(uploadFile);
            // One buffer is reused for every read, so each part is sent as a copy cut to
            // bytesRead; a final short read yields a smaller last part.
            byte[] buffer = new byte[chunkSize];
            int partNumber = 0;
            int bytesRead;
            // The loop ends at end of file, or once a callback has set FAILED after a forbidden
            // response; parts already enqueued still complete.
            while ((uploadRequest.getRequestStatus() != UploadRequest.RequestStatus.FAILED)
                    && (bytesRead = fis.read(buffer)) > 0) {
                Log.d(LOG_TAG, "Handling chunk index = \t" + partNumber);
                // The chunk list persists on the request across passes, so a tracking entry is
                // created only for an index not seen before. The add is synchronized because
                // completion callbacks walk the same list while holding this lock.
                if (uploadRequest.getChunkList().size() <= partNumber) {
                    S3FileChunk partETag = new S3FileChunk(uploadRequest.getRequestMetadata(), partNumber);
                    Log.d(LOG_TAG, "Created new tracking chunk object for index = \t" + partNumber);
                    synchronized (this) {
                        uploadRequest.getChunkList().add(partETag);
                    }
                }

                // An empty eTag marks a part not yet uploaded; parts with an eTag from an earlier
                // pass are skipped without being sent again.
                if (uploadRequest.getChunkList().get(partNumber).getETag().equals("")) {
                    Log.d(LOG_TAG, "Uploading chunk index = \t" + partNumber);
                    uploadFileChunk(uploadRequest, partNumber, Arrays.copyOf(buffer, bytesRead));
                } else {
                    Log.d(LOG_TAG, "Already uploaded chunk index = \t" + partNumber);
                }
                partNumber++;

                // Checked after each part: on loss of upload permission the request is paused and
                // the method returns without waiting for parts still in flight; the finally block
                // still closes the stream.
                if (!RequestQueueProcessor.canUpload()) {
                    uploadRequest.resetChunkExceptions();
                    uploadRequest.setRequestStatus(UploadRequest.RequestStatus.PAUSED);
                    return;
                }

                // In-flight parts are throttled first, then heap headroom is checked, so the next
                // read only fills a buffer once memory for one more chunk exists.
                waitForInProgressUploads(uploadRequest, uploadChunksCount);
                waitForMemoryAndNetwork(uploadRequest, chunkSize);
            }
            Log.d(LOG_TAG, "Finished handling chunks.");
        } catch (TimeoutException e) {
            Log.w(LOG_TAG, "Error in waiting.", e);
            throw e;
        } catch (IOException | InterruptedException e) {
            Log.e(LOG_TAG, "Error in handling chunks.", e);
            throw e;
        } finally {
            if (fis != null) {
                Log.d(LOG_TAG, "Closing upload file stream.");
                fis.close();
            }
        }
    }

    /**
     * Returns quietly if uploading stops being allowed, leaving the loop's canUpload check to
     * pause the request; otherwise it throws only after 15 minutes of continuous waiting.
     */
    private void waitForInProgressUploads(UploadRequest uploadRequest, int uploadChunksCount) throws InterruptedException, TimeoutException {
        Log.d(LOG_TAG, "Checking to see if we need to wait for in progress uploads to complete.");
        long startTimestamp = System.currentTimeMillis();

        // At most three chunks are uploaded at the same time
        while ((calculateInProgressChunks(uploadRequest, uploadChunksCount) >= Constants.MAXIMUM_NUMBER_CHUNKS_TO_UPLOAD_IN_PARALLEL)
                && RequestQueueProcessor.canUpload()) {
            if ((System.currentTimeMillis() - startTimestamp) > WAIT_FOR_IN_PROGRESS_UPLOADS) {
                uploadRequest.resetChunkExceptions();
                uploadRequest.setRequestStatus(UploadRequest.RequestStatus.RETRY);
                throw new TimeoutException("Waited too long for in progress uploads to complete. Time waited (ms)= "
                        + WAIT_FOR_IN_PROGRESS_UPLOADS);
            }
            Log.d(LOG_TAG, "Sleeping upload thread for in-progress uploads to complete.");
            Thread.sleep(RESOURCE_WAIT_MS);
        }
        Log.d(LOG_TAG, "Finished waiting for in progress uploads to complete.");
    }

    private int calculateInProgressChunks(UploadRequest uploadRequest, int uploadChunksCount) {
        // Only the in-progress count drives the wait; the remaining and completed counts are
        // computed just for the log line.
        int remainingChunksCount = uploadRequest.getRemainingChunksSize(true);
        int inProgressChunksCount = uploadRequest.getInProgressChunks();
        Log.d(LOG_TAG, String.format("Remaining chunk count = %d. Completed chunk count = %d. In-progress chunk count = %d.",
                remainingChunksCount, (uploadChunksCount - remainingChunksCount), inProgressChunksCount));
        return inProgressChunksCount;
    }

    private void waitForMemoryAndNetwork(UploadRequest uploadRequest, int chunkSize) throws InterruptedException, TimeoutException {
        long startTimestamp = System.currentTimeMillis();
        boolean hasGarbageCollected = false;
        // Example: with a 5 MB chunk and 3 MB available the thread sleeps and polls until 5 MB is
        // free, the 2-minute limit passes, or uploading is no longer allowed.
        while (getAvailableMemory() < chunkSize && RequestQueueProcessor.canUpload()) {
            if ((System.currentTimeMillis() - startTimestamp) > SLEEP_FOR_MEMORY_TIMEOUT) {
                uploadRequest.resetChunkExceptions();
                uploadRequest.setRequestStatus(UploadRequest.RequestStatus.RETRY);
                throw new TimeoutException("Did not get enough memory for next chunk in (ms): "
                        + SLEEP_FOR_MEMORY_TIMEOUT);
            }

            // Finalization and collection are requested only on the first shortfall of each wait,
            // not on every poll.
            if (!hasGarbageCollected) {
                System.runFinalization();
                System.gc();
                hasGarbageCollected = true;
            }
            Log.d(LOG_TAG, "Sleeping upload thread for memory resources.");
            Thread.sleep(RESOURCE_WAIT_MS);
        }
    }

    /**
     * Pause the upload if there is no network while it is processing
     */
    private void networkCheck(UploadRequest uploadRequest) {
        // Only a PROCESSING request is moved to PAUSED, so FAILED, RETRY and COMPLETE are left as
        // they are.
        if ((!RequestQueueProcessor.canUpload())
                && (uploadRequest.getRequestStatus().equals(UploadRequest.RequestStatus.PROCESSING))) {
            uploadRequest.setRequestStatus(UploadRequest.RequestStatus.PAUSED);
        }
    }

    private double getAvailableMemory() {
        // Calculating in-use memory = total_memory - free_memory
        double inUseMemory = (double) Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        // Example: max 256 MB, total 200 MB, free 50 MB gives 150 MB in use and 106 MB available,
        // since the heap may still grow up to its maximum.
        double availableMemory = Runtime.getRuntime().maxMemory() - inUseMemory;
        Log.d(LOG_TAG, "Calculated available memory to be = " + availableMemory);

        return availableMemory;
    }

    private void uploadFileChunk(UploadRequest uploadRequest, int partNumber, byte[] chunk) {
        S3FileChunk uploadETag = uploadRequest.getChunkList().get(partNumber);
        // Marked in progress before the call is enqueued so the in-flight count already includes
        // this part when the read loop next checks it.
        if (TextUtils.isEmpty(uploadETag.getETag())) {
            uploadETag.setIsInProgress(true);
            String signedUrl = uploadETag.getUploadURL();
            Request request = createRequest(
                    uploadETag.getUploadRequestMetadata().getString("contentType"), signedUrl,
                    chunk.clone());
            MultipartUploadCallback callback =
                    new MultipartUploadCallback(uploadRequest, partNumber, this);
            // enqueue returns at once; the callback receives the result later on an OkHttp thread
            // with this class as its listener.
            mOkHttpClient.newCall(request).enqueue(callback);
        } else {
            // A part that already has an eTag goes straight to the completion check.
            onChunkUploadCompletion(uploadRequest);
            uploadETag.setIsInProgress(false);
        }
    }

    @Override
    public synchronized void onChunkUploadCompletion(UploadRequest uploadRequest) {
        // Runs under this instance's lock, so concurrent callbacks are handled one at a time:
        // network check, then the forbidden-response scan, then final results once nothing
        // remains.
        int remainingChunksCount = uploadRequest.getRemainingChunksSize(true);
        Log.d(LOG_TAG, "Chunk upload finished. Remaining chunk count " + remainingChunksCount);
        networkCheck(uploadRequest);

        for (S3FileChunk chunk : uploadRequest.getChunkList()) {
            // A single 403 on any part fails the whole request at once, because retrying with the
            // same signed URLs cannot succeed. Parts finishing after that find it again, and the
            // results were already sent.
            if ((chunk.getUploadException() != null)
                    && (chunk.getUploadException() instanceof FileUploadException)
                    && (((FileUploadException) chunk.getUploadException()).getHttpErrorCode() == HttpsURLConnection.HTTP_FORBIDDEN)) {
                Log.d(LOG_TAG, "Received Http forbidden error code. Should not retry.");
                if (uploadRequest.getRequestStatus() != UploadRequest.RequestStatus.FAILED) {
                    uploadRequest.setRequestStatus(UploadRequest.RequestStatus.FAILED);
                    sendBackResults(uploadRequest);
                }
                return;
            }
        }

        if (remainingChunksCount == 0) {
            handleMultipartUploadResults(uploadRequest);
        }
    }

    private boolean isValidMultipartUpload(int uploadChunksCount, UploadRequest uploadRequest) {
        // Example: three presigned URLs for a file split into four chunks returns false and the
        // upload is rejected before any part is read.
        return (uploadRequest.getPresignedUrlCount() == uploadChunksCount);
    }

    private void handleMultipartUploadResults(UploadRequest upload) {
        // Nonzero failures mark the request RETRY with part errors cleared and leave the promise
        // unsettled, so a later uploadFile pass resends only the parts whose eTag is still empty.
        int failureCount = upload.getRemainingChunksSize(false);

        if (failureCount != 0) {
            Log.d(LOG_TAG, "All chunks were processed but some have failed. Count failure = " + failureCount);
            upload.resetChunkExceptions();
            upload.setRequestStatus(UploadRequest.RequestStatus.RETRY);
        } else {
            // The promise is settled before the status becomes COMPLETE.
            sendBackResults(upload);
            upload.setRequestStatus(UploadRequest.RequestStatus.COMPLETE);
        }
    }

    /**
     * Resolve the caller's promise with the parts; failed parts get an empty eTag.
     */
    private synchronized void sendBackResults(UploadRequest upload) {
        // Keeps the first part failure in list order; because the array here is never null,
        // sendResults resolves the promise even when this is set.
        Exception uploadException = null;
        WritableArray array = Arguments.createArray();

        for (S3FileChunk chunk : upload.getChunkList()) {
            boolean isUploadSuccess = (chunk.getUploadException() == null);

            WritableMap chunkWritableMap = Arguments.createMap();
            chunkWritableMap.putInt("partNumber", chunk.getPartNumber());

            if (isUploadSuccess) {
                chunkWritableMap.putString("eTag", chunk.getETag());
            } else {
                chunkWritableMap.putString("eTag", "");
                if (uploadException == null) {
                    uploadException = chunk.getUploadException();
                }
            }
            array.pushMap(chunkWritableMap);
        }
        sendResults(upload, array, uploadException);
    }

    private void sendResults(UploadRequest upload, WritableArray array, Exception uploadException) {
        Log.d(LOG_TAG, "Sending results back to JS = " + upload.getWorkflowId());
        // Rejection happens only with no array and an exception, using the exception's simple
        // class name as the code; with both null the promise resolves with null.
        if (array == null && uploadException != null) {
            upload
                    .getPromise()
                    .reject(uploadException.getClass()
                            .getSimpleName(), uploadException.getMessage(),
                            uploadException);
        } else {
            upload.getPromise().resolve(array);
        }
    }
}
