/*
 * Notified after each chunk upload finishes, with its outcome recorded on the chunk.
 */
package com.amazon.glimpse.fileupload.multipart;

import com.amazon.glimpse.fileupload.UploadRequest;

public interface MultipartUploadResponseListener {
    void onChunkUploadCompletion(UploadRequest uploadRequest);
}
