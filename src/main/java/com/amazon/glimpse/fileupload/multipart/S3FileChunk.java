/*
 * State for one part of a multipart upload, built from the request metadata at a chunk index. The
 * constructor reads the part's signed URL and part number from partSignedUrls[index], and any
 * known ETag from partETags[index]. Upload callbacks later store the new ETag, an upload exception
 * and the in-progress flag on it.
 */
package com.amazon.glimpse.fileupload.multipart;

import com.amazon.glimpse.fileupload.common.Constants;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class S3FileChunk {
    private int mIndex;
    private String mUploadURL;
    private int mPartNumber;
    private String mETag;
    private Exception mUploadException;
    private boolean isInProgress;
    private ReadableMap mUploadRequestMetadata;

    /**
     * The index must be valid in partSignedUrls, and also in partETags when that key is present.
     */
    public S3FileChunk(ReadableMap uploadRequestMetadata, int index) {
        mUploadRequestMetadata = uploadRequestMetadata;
        mIndex = index;

        initializeETag();
        initializePartNumber();
        initializeUploadURL();

        isInProgress = false;
    }

    public int getIndex() {
        return mIndex;
    }

    public ReadableMap getUploadRequestMetadata() {
        return mUploadRequestMetadata;
    }

    public int getPartNumber() {
        return mPartNumber;
    }

    public String getETag() {
        return mETag;
    }

    public Exception getUploadException() {
        return mUploadException;
    }

    public String getUploadURL() {
        return mUploadURL;
    }

    public void setETag(String ETag) {
        mETag = ETag;
    }

    /**
     * Null means no error is recorded; a successful 200 response resets it to null.
     */
    public void setUploadException(Exception uploadException) {
        mUploadException = uploadException;
    }

    private ReadableMap getSignedURLMap() {
        return mUploadRequestMetadata.getArray(Constants.GLM_PART_SIGNED_URLS_KEY).getMap(mIndex);
    }

    /**
     * There are three outcomes. With no partETags key, the ETag becomes the empty string. With the
     * key present and a non-null entry, it takes that string. With the key present but the array
     * or entry null, mETag stays null.
     */
    private void initializeETag() {
        if (mUploadRequestMetadata.hasKey(Constants.GLM_PART_ETAGS_KEY)) {
            ReadableArray eTagList = mUploadRequestMetadata.getArray(Constants.GLM_PART_ETAGS_KEY);
            if (eTagList != null) {
                String eTag = eTagList.getString(mIndex);
                if (eTag != null) {
                    mETag = eTag;
                }
            }
        } else {
            mETag = Constants.GLM_EMPTY_STRING;
        }
    }

    private void initializePartNumber() {
        mPartNumber = getSignedURLMap().getInt(Constants.GLM_PART_NUMBER_KEY);
    }

    private void initializeUploadURL() {
        mUploadURL = getSignedURLMap().getString(Constants.GLM_SIGNED_URL_KEY);
    }

    public void setIsInProgress(final boolean isInProgress) {
        this.isInProgress = isInProgress;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

}
