/*
 * Reports the stages of a story publish workflow as log lines with metrics, and at the end removes
 * that workflow's temporary files and shows a toast. init and editComplete only log a success
 * metric under their own names. complete deletes the workflow's folder, shows a message picked
 * from the end state, then logs with a metric also picked from the end state. The Context passed
 * to the constructor is the only state, used for the files directory, the toast and string
 * lookups.
 */
package com.amazon.muse.publish;

import android.content.Context;
import android.widget.Toast;

import com.amazon.muse.R;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.FileUtils;

public final class PublishStoryWorkflow implements IPublishStoryWorkflow {
    private static final MuseLog logger = Logger.getLogger(PublishStoryWorkflow.class);
    private final Context context;

    public PublishStoryWorkflow(Context context) {
        this.context = context;
    }

    @Override
    public void init(String workflowId) {
        logger.i("Initialized story publish workflow for workflowId: " + workflowId,
                new Metric(MetricNS.PUBLISH_STORY, MetricResult.SUCCESS, "PublishStory.Init"));
    }

    @Override
    public void editComplete(String workflowId) {
        logger.i("Video edit complete for workflowId: " + workflowId,
                new Metric(MetricNS.PUBLISH_STORY, MetricResult.SUCCESS, "PublishStory.Edit"));
    }

    /**
     * Shows a Toast, so it must be called on a thread with a Looper, normally the main thread.
     */
    @Override
    public void complete(String workflowId, String storyId, PublishStoryEndState endState) {
        logger.i("Publishing for workflowId: " + workflowId);

        // Cleanup temporary files
        String directoryPath = context.getFilesDir().getPath() + String.format("/publish/%s/", workflowId);
        // The folder is the app files directory plus /publish/<workflowId>/; for id abc that is
        // <filesDir>/publish/abc/. It is removed before the toast whatever the end state.
        FileUtils.deleteDirectory(directoryPath);

        // Present toast
        Toast.makeText(context, getMessage(endState), Toast.LENGTH_LONG).show();

        logger.i("Story publish complete for storyId: " + storyId + ", workflowId: " + workflowId + ", endState: " + endState, getMetric(endState));
    }

    /**
     * CANCELLED still counts as a success result, but under its own PublishStory.Cancelled name.
     * FAILED falls to the default branch and reports an error under the same PublishStory.Complete
     * name that SUCCESS uses.
     */
    private Metric getMetric(PublishStoryEndState endState) {
        switch (endState) {
            case SUCCESS:
                return new Metric(MetricNS.PUBLISH_STORY, MetricResult.SUCCESS, "PublishStory.Complete");
            case CANCELLED:
                return new Metric(MetricNS.PUBLISH_STORY, MetricResult.SUCCESS, "PublishStory.Cancelled");
            default:
                return new Metric(MetricNS.PUBLISH_STORY, MetricResult.ERROR, "PublishStory.Complete");
        }
    }

    /**
     * FAILED reaches the default branch and gets the failed message; each branch reads a string
     * resource through the stored Context.
     */
    private String getMessage(PublishStoryEndState endState) {
        switch (endState) {
            case SUCCESS:
                return context.getString(R.string.successful_story_publish);
            case CANCELLED:
                return context.getString(R.string.cancelled_story_publish);
            default:
                return context.getString(R.string.failed_story_publish);
        }
    }
}
