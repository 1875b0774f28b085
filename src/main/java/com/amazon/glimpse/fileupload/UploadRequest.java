package com.amazon.glimpse.fileupload;

import com.amazon.glimpse.fileupload.multipart.S3FileChunk;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a class for files to be uploaded and other states
 */
public class UploadRequest {
    private final String workflowId;
    private ReadableMap requestMetadata;
    private Promise promise;
    private RequestStatus requestStatus;
    /**
     * getChunkList returns this list itself, so callers' changes apply directly to the request's
     * state.
     */
    private List<S3FileChunk> chunkList = new ArrayList<>();
    /**
     * Set once at construction. It is the base for the processor's 3-hour retry limit.
     */
    private long initialTimestamp = System.currentTimeMillis();
    private static final String PERCENT_FORMAT = "%.2f";

    public enum RequestStatus {
        PENDING,        // Request has not yet started processing
        RETRY,          // Request needs to be retried
        PROCESSING,     // Request is currently being processed (uploading)
        PAUSED,         // Upload has been paused
        COMPLETE,       // Upload has completed - can remove from queue
        FAILED          // Upload has failed - can remove from queue
    }

    public UploadRequest(String workflowId, ReadableMap requestMetadata, Promise promise) {
        this.workflowId = workflowId;
        this.requestMetadata = requestMetadata;
        this.promise = promise;
        this.requestStatus = RequestStatus.PENDING;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public ReadableMap getRequestMetadata() {
        return requestMetadata;
    }

    public Promise getPromise() {
        return promise;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public List<S3FileChunk> getChunkList() {
        return chunkList;
    }

    // If excludeFailed is set to true, chunks that failed with an exception are not counted
    public int getRemainingChunksSize(boolean excludeFailed) {
        int numCompletedChunks = chunkList.size();
        int incompleteChunks = 0;
        for (S3FileChunk chunk : chunkList) {
            if (chunk.getETag().isEmpty() && (!excludeFailed || chunk.getUploadException() == null)) {
                incompleteChunks++;
            }
        }
        // Add the chunks that have not yet been processed
        incompleteChunks += getPresignedUrlCount() - numCompletedChunks;
        return incompleteChunks;
    }

    public int getInProgressChunks() {
        int inProgressChunks = 0;
        for (S3FileChunk chunk : chunkList) {
            if (chunk.isInProgress()) {
                inProgressChunks++;
            }
        }
        return inProgressChunks;
    }

    /** Resets exceptions and sets InProgress to false for all chunks **/
    public void resetChunkExceptions() {
        for (S3FileChunk chunk : chunkList) {
            chunk.setUploadException(null);
            chunk.setIsInProgress(false);
        }
    }

    public long getInitialTimestamp() {
        return initialTimestamp;
    }

    /**
     * A missing or null partSignedUrls array (a single-part upload) counts as zero presigned URLs.
     */
    public int getPresignedUrlCount() {
        ReadableArray presignedUrls = requestMetadata.hasKey("partSignedUrls")
                ? requestMetadata.getArray("partSignedUrls") : null;
        if (presignedUrls == null) {
            return 0;
        }
        return presignedUrls.size();
    }

}
