package com.amazon.muse.react.modules;

import com.amazon.muse.publish.IPublishStoryWorkflow;
import com.amazon.muse.utils.FileUtils;
import com.amazon.muse.videoediting.VideoEditAction;
import com.amazon.muse.videoediting.datamodel.VideoEditActionDataModel;
import com.amazon.muse.videoediting.datamodel.VideoSourceDataModel;
import com.amazon.muse.videoediting.editor.VideoEditController;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;

import lombok.NonNull;

/**
 * Bridge module "VideoEdit": edits the video of a publish workflow into the workflow's folder
 * (filesDir/publish/&lt;workflowId&gt;/, which {@link IPublishStoryWorkflow#complete} deletes) and
 * reports the edit step to the workflow.
 */
public class VideoEditReactModule extends ReactContextBaseJavaModule {
    private static final String VIDEO_EDIT_MODULE_NAME = "VideoEdit";

    private final VideoEditController videoEditController;
    private final IPublishStoryWorkflow publishStoryWorkflow;
    private final Gson gson;

    public VideoEditReactModule(
            ReactApplicationContext reactContext,
            VideoEditController videoEditController,
            IPublishStoryWorkflow publishStoryWorkflow
    ) {
        super(reactContext);
        this.videoEditController = videoEditController;
        this.publishStoryWorkflow = publishStoryWorkflow;
        this.gson = new GsonBuilder().create();
    }

    /**
     * @param videoSourceJson JSON of a {@link VideoSourceDataModel}
     * @param editActionsJson JSON list of edit actions, each read into the data model class its
     *                        editAction names, e.g. [{"editAction":"TRIM","startTimeMs":0,...}]
     * @param promise         resolves the path of the edited video; rejects with the exception's
     *                        simple class name as code
     */
    @ReactMethod
    public void processVideo(@NonNull String workflowId, String videoSourceJson,
                             String editActionsJson, Promise promise) {
        try {
            VideoSourceDataModel videoSource = gson.fromJson(videoSourceJson, VideoSourceDataModel.class);
            File publishDirectory = new File(getReactApplicationContext().getFilesDir().getPath()
                    + String.format("/publish/%s/", workflowId));
            publishDirectory.mkdirs();

            String outputPath = videoEditController.processVideo(videoSource.getVideoPath(),
                    readEditActions(editActionsJson), publishDirectory.getPath());

            // With no edit action the output is the source itself, which is then kept.
            if (videoSource.isDeleteAfterProcessing() && !outputPath.equals(videoSource.getVideoPath())) {
                FileUtils.deleteFile(videoSource.getVideoPath());
            }
            publishStoryWorkflow.editComplete(workflowId);
            promise.resolve(outputPath);
        } catch (Exception ex) {
            promise.reject(ex.getClass().getSimpleName(), ex.getMessage(), ex);
        }
    }

    private VideoEditActionDataModel[] readEditActions(String editActionsJson) {
        JsonArray array = JsonParser.parseString(editActionsJson).getAsJsonArray();
        VideoEditActionDataModel[] editActions = new VideoEditActionDataModel[array.size()];
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            VideoEditAction editAction = VideoEditAction.valueOf(
                    element.getAsJsonObject().get("editAction").getAsString());
            editActions[i] = gson.fromJson(element, editAction.getDataModel());
        }
        return editActions;
    }

    @NonNull
    @Override
    public String getName() {
        return VIDEO_EDIT_MODULE_NAME;
    }
}
