package com.amazon.muse.publish;

/**
 * Interface for publish story workflows
 */
public interface IPublishStoryWorkflow {

    /**
     * Init event for story workflow
     *
     * @param workflowId
     */
    void init(String workflowId);

    /**
     * Edit complete event for the workflow
     *
     * @param workflowId
     */
    void editComplete(String workflowId);

    /**
     * Complete event for the workflow
     *
     * @param workflowId
     * @param storyId
     * @param endState
     */
    void complete(String workflowId, String storyId, PublishStoryEndState endState);
}
