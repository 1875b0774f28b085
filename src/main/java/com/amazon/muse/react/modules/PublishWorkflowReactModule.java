/*
 * Extends the file upload module with the publish-workflow calls JavaScript makes around an
 * upload: init, then uploadAsset tagged with the same workflow id, then complete with an end
 * state. Workflow bookkeeping is delegated to the injected IPublishStoryWorkflow, while chunk
 * counting and uploading reuse the parent's methods.
 */
package com.amazon.muse.react.modules;

import com.amazon.glimpse.fileupload.module.FileUploadModule;
import com.amazon.muse.publish.IPublishStoryWorkflow;
import com.amazon.muse.publish.PublishStoryEndState;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import lombok.NonNull;

/**
 * Communicate progress on publish workflow via events and method calls
 */
public class PublishWorkflowReactModule extends FileUploadModule {
    private static final String MODULE_NAME = "PublishWorkflow";

    private final IPublishStoryWorkflow publishStoryWorkflow;

    public PublishWorkflowReactModule(
            ReactApplicationContext reactContext,
            IPublishStoryWorkflow publishStoryWorkflow
    ) {
        super(reactContext);
        this.publishStoryWorkflow = publishStoryWorkflow;
    }

    @ReactMethod
    public void init(@NonNull String workflowId) {
        publishStoryWorkflow.init(workflowId);
    }

    @ReactMethod
    public void complete(@NonNull String workflowId, @NonNull String storyId, @NonNull String endState) {
        // endState must exactly match a PublishStoryEndState constant name; otherwise valueOf
        // throws IllegalArgumentException, which this method does not catch.
        publishStoryWorkflow.complete(workflowId, storyId, PublishStoryEndState.valueOf(endState));
    }

    @Override
    @ReactMethod
    public void getFileChunksCount(ReadableMap params, Promise promise) {
        try {
            super.getFileChunksCount(params, promise);
        } catch (Exception ex) {
            // A synchronous failure becomes a promise rejection whose code is the exception's
            // simple class name, for example IOException, with its message and cause attached.
            promise.reject(ex.getClass().getSimpleName(), ex.getMessage(), ex);
        }
    }

    @ReactMethod
    public void uploadAsset(@NonNull String workflowId, ReadableMap params, Promise promise) {
        try {
            // Delegates to the parent's uploadFile, passing workflowId through so that the upload
            // is tied to the workflow that init started.
            super.uploadFile(workflowId, params, promise);
        } catch (Exception ex) {
            promise.reject(ex.getClass().getSimpleName(), ex.getMessage(), ex);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
