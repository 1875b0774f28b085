package com.amazon.muse.videoediting.editor;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.logging.TimerInfo;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.videoediting.VideoEditAction;
import com.amazon.muse.videoediting.datamodel.VideoEditActionDataModel;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import lombok.NonNull;

/**
 * Video Edit controller class that processes video edit actions.
 *
 * This is organized so that we have 1 type of VideoEditor for each supported edit action, for
 * now we only support 1 type of edit action = trim.
 */
public class VideoEditController {
    private static final MuseLog logger = Logger.getLogger(VideoEditController.class);
    private final VideoEditorFactory videoEditorFactory;

    public VideoEditController(VideoEditorFactory videoEditorFactory) {
        this.videoEditorFactory = videoEditorFactory;
    }

    /**
     * Process the video edit actions in the order that the actions appear in the method signature
     * parameter - editActions.
     *
     * @param videoFilePath Input video file path.
     * @param editActions Video edit actions
     * @param outputDirectory Directory where the temp video will be processed.
     * @return Returns the video output file path, or the input path when there are no edit actions.
     * @throws IOException if the video could not be processed
     */
    public String processVideo(
            String videoFilePath,
            VideoEditActionDataModel[] editActions,
            String outputDirectory)
            throws IOException {

        // Timing is logged only when processing succeeds, because an exception skips the time_log
        // call below.
        TimerInfo timerInfo = logger.time_release();
        logger.d("starting to process all the video edit actions in order");

        // native data model is empty when there is no editing requested.
        if (editActions.length == 0) {
            logger.d("Native data model is empty, no edit actions to process.");
            return videoFilePath;
        }

        // only the first edit action is processed.
        VideoEditActionDataModel videoEditDataModel = editActions[0];

        // valueOf throws IllegalArgumentException for a name with no matching constant and
        // NullPointerException for a null name. An action other than TRIM makes the factory throw
        // UnsupportedOperationException.
        VideoEditor videoEditor = this.videoEditorFactory.get(
                VideoEditAction.valueOf(videoEditDataModel.getEditAction()));
        // A random UUID name keeps concurrent calls from writing to the same file. For example,
        // "/out" becomes "/out/<uuid>.mp4".
        String videoOutputPath = this.generateOutputVideoFilePath(outputDirectory);
        // Any IOException from the editor propagates to the caller, and no success metric is
        // recorded.
        videoEditor.processVideo(videoFilePath, videoOutputPath, videoEditDataModel);

        Metric metric = new Metric(
                MetricNS.VIDEO_EDIT, MetricResult.SUCCESS, "VideoEdit.ProcessVideoFile");
        logger.time_log(
                timerInfo,
                "finished processing all the video edit actions in order",
                metric);

        return videoOutputPath;
    }

    private String generateOutputVideoFilePath(@NonNull String outputDirectory) {
        String videoFileName = UUID.randomUUID() + ".mp4";
        return outputDirectory + File.separator + videoFileName;
    }
}
