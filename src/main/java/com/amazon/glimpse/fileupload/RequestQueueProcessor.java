/*
 * Runs upload requests one at a time from a static FIFO queue, all on a single-thread executor.
 * addUploadRequest enqueues on that thread and starts a polling loop. Once a second, the loop acts
 * on the front request according to its status. The loop stops when the queue empties or the
 * network is down, and setIsNetworkConnected(true) starts it again. All queue access happens while
 * holding the shared lock.
 */
package com.amazon.glimpse.fileupload;

import android.util.Log;

import com.amazon.glimpse.fileupload.exception.FileUploadException;
import com.amazon.glimpse.fileupload.exception.RetryTimeoutException;
import com.amazon.glimpse.fileupload.helper.FileUploadHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class RequestQueueProcessor {
    private static final String LOG_TAG = "FileUpload.Processor";
    /**
     * The shared instance uses the factory and helper singletons. The package-private constructor
     * lets other collaborators be passed in.
     */
    public static final RequestQueueProcessor INSTANCE = new RequestQueueProcessor(FileUploadFactory.INSTANCE, FileUploadHelper.INSTANCE);
    /**
     * Guards the queue and the front request's status. It is held for a whole processing step,
     * including a blocking upload. uploadFile's synchronized modifier locks on the instance
     * instead, a different monitor.
     */
    private final Object lock = new Object();
    /**
     * Static, so every instance shares one queue.
     */
    private static final BlockingQueue<UploadRequest> blockingRequestQueue = new LinkedBlockingQueue<>();
    /**
     * Pause of 1000 ms between polling passes.
     */
    private static final long POLL_UPLOAD_REQUEST = TimeUnit.SECONDS.toMillis(1);
    /**
     * 3 hours, or 10,800,000 ms, measured from the request's creation time.
     */
    private static final long RETRY_THRESHOLD = TimeUnit.HOURS.toMillis(3);
    private ExecutorService requestQueueExecutor;
    private FileUploadFactory mFileUploadFactory;
    private FileUploadHelper mFileUploadHelper;

    RequestQueueProcessor(FileUploadFactory fileUploadFactory, FileUploadHelper fileUploadHelper) {
        mFileUploadFactory = fileUploadFactory;
        mFileUploadHelper = fileUploadHelper;
    }

    /**
     * Makes a new executor when there is none or the old one was shut down. Because it has a
     * single thread, submitted tasks run one after another in submission order.
     */
    private void setupRequestProcessingExecutor() {
        if (requestQueueExecutor == null || requestQueueExecutor.isShutdown() ||
                requestQueueExecutor.isTerminated()) {
            requestQueueExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Adds an upload request to the request queue and attempts to process it
     * @param uploadRequest - incoming request
     */
    public void addUploadRequest(final UploadRequest uploadRequest) {
        final String workflowId = uploadRequest.getWorkflowId();
        Log.d(LOG_TAG, "New upload request = " + workflowId);
        setupRequestProcessingExecutor();
        // The enqueue itself runs on the executor thread, so this method returns without waiting.
        // The final log line may print before the request is in the queue.
        requestQueueExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "Going to acquire lock to add uploadRequest to blockingRequestQueue = " + workflowId + ". Queue size = " + blockingRequestQueue.size());
                synchronized (lock) {
                    blockingRequestQueue.add(uploadRequest);
                    Log.d(LOG_TAG, "Added uploadRequest to blockingRequestQueue = " + workflowId);
                    // pollQueue only submits another task. That task starts after this one
                    // returns, on the same thread.
                    pollQueue();
                }
            }
        });
        Log.d(LOG_TAG, "Returning from addUploadRequest = " + workflowId);
    }

    private void pollQueue() {
        setupRequestProcessingExecutor();
        requestQueueExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Each pass handles one step for the front request, then stops if the queue is
                // empty or there is no network. Otherwise it sleeps outside the lock and repeats.
                while (true) {
                    try {
                        synchronized (lock) {
                            Log.d(LOG_TAG, "Scheduled poll.");

                            processRequestQueue();
                            if (blockingRequestQueue.isEmpty()) {
                                Log.d(LOG_TAG, "Queue is empty returning.");
                                return;
                            }

                            if (!canUpload()) {
                                Log.d(LOG_TAG, "Cannot upload (no network) exiting polling.");
                                return;
                            }
                        }

                        Log.d(LOG_TAG, "Scheduled sleep for ms = " + POLL_UPLOAD_REQUEST);
                        Thread.sleep(POLL_UPLOAD_REQUEST);
                    } catch (InterruptedException e) {
                        Log.e(LOG_TAG, "Polling thread got interrupted.", e);
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Error processing queue.", e);
                        synchronized (lock) {
                            UploadRequest request = blockingRequestQueue.remove();
                            Log.i(LOG_TAG, "Removing failed uploadRequest from queue. workflowId - " + request.getWorkflowId());
                            request.getPromise().reject(e.getClass().getSimpleName(), e.getMessage(), e);
                        }
                    }
                }
                Log.d(LOG_TAG, "Exiting poll.");
            }
        });
    }

    /**
     * This is the proxy method that will call the right FileUploader instance based on the mode of the uploadRequest from the factory.
     * @throws IOException
     * @throws FileUploadException
     */
    synchronized void uploadFile(UploadRequest uploadRequest) throws IOException, FileUploadException, InterruptedException, TimeoutException {
        // A new uploader is picked on every call from the request's mode. The file to send is
        // found through the helper from the same metadata.
        FileUploader fileUploader = mFileUploadFactory.getFileUploader(uploadRequest);
        File file = mFileUploadHelper.getFile(uploadRequest.getRequestMetadata());
        fileUploader.uploadFile(uploadRequest, file);
    }

    /**
     * Depends only on the connectivity state last recorded by NetworkReceiver.
     */
    public static boolean canUpload() {
        return NetworkReceiver.isNetworkConnected();
    }

    public void setIsNetworkConnected(boolean isConnected) {
        Log.d(LOG_TAG, "Network connection updated to " + isConnected);
        // NetworkReceiver calls this only when connectivity changes. A value of false does nothing
        // here, because a running loop stops itself at its next canUpload check.
        if (isConnected) {
            pollQueue();
        }
    }

    /**
     * Should be called from a single thread
     * - get request status for the current (front of the) queue
     * - if status == pending or retry, upload the file
     * - if status == paused, mark the request for retry
     * - if status == complete or failed, remove the request from the queue
     * @throws InterruptedException
     */
    private void processRequestQueue() throws InterruptedException, FileUploadException, RetryTimeoutException, IOException {
        // The lock is reentrant, so taking it again inside pollQueue's synchronized block does not
        // block.
        synchronized (lock) {
            try {
                // peek leaves the request at the front. Only COMPLETE and FAILED take it off the
                // queue.
                if (blockingRequestQueue.peek() != null) {
                    if (!canUpload()) {
                        Log.d(LOG_TAG, "Processor thread - can't upload.");
                        return;
                    }

                    final UploadRequest uploadRequest = blockingRequestQueue.peek();
                    Log.d(LOG_TAG, "CURRENT REQUEST " + uploadRequest.getWorkflowId());

                    switch (uploadRequest.getRequestStatus()) {
                        case RETRY:
                            long currentTime = System.currentTimeMillis();
                            // Example: for a request created at time T, a pass at T + 3 h + 1 ms
                            // gives 10,800,001 > 10,800,000. The request is then rejected and
                            // removed by the loop's catch block.
                            if (currentTime - uploadRequest.getInitialTimestamp() > RETRY_THRESHOLD) {
                                throw new RetryTimeoutException("Max Retry time limit exceeded.");
                            }
                            Log.d(LOG_TAG, "Retrying upload for request.");
                            // The upload runs on the polling thread while the lock is held, so no
                            // other queued task runs until it returns.
                            uploadFile(uploadRequest);
                            break;
                        case PENDING:
                            Log.d(LOG_TAG, "Start uploading for request.");
                            uploadFile(uploadRequest);
                            break;
                        case COMPLETE:
                            Log.d(LOG_TAG, "Request completed - removing from queue.");
                            blockingRequestQueue.remove();
                            Log.d(LOG_TAG, "Request completed - removed from queue.");
                            break;
                        case PROCESSING:
                            // Failed chunks are counted too. The request stays at the front, and
                            // the loop checks it again after its sleep.
                            Log.d(LOG_TAG, "Current remaining chunks = " + uploadRequest.getRemainingChunksSize(false) + ". Queue size = " + blockingRequestQueue.size());
                            return;
                        case PAUSED:
                            Log.d(LOG_TAG, "Request is paused. Couldn't upload.");
                            // Changed so that the next pass retries the upload, subject to the
                            // 3-hour limit.
                            uploadRequest.setRequestStatus(UploadRequest.RequestStatus.RETRY);
                            Log.d(LOG_TAG, "Set request to retry.");
                            break;
                        case FAILED:
                            Log.d(LOG_TAG, "Request has failed and we shouldn't retry - removing from queue.");
                            blockingRequestQueue.remove();
                            Log.d(LOG_TAG, "Request has failed and we shouldn't retry - removed from queue.");
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.d(LOG_TAG, "Empty queue, returning.");
                }
            } catch (TimeoutException e) {
                // The timeout is absorbed here, so the request keeps its place and status and the
                // next pass handles it again.
                Log.w(LOG_TAG, "Got timeout exception. Retrying.", e);
            }
        }
    }
}
