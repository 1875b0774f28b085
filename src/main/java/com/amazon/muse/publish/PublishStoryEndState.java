/*
 * Lists the three ways a story publish workflow can end: success, failure or cancellation.
 */
package com.amazon.muse.publish;

public enum PublishStoryEndState {
    SUCCESS("SUCCESS"),
    FAILED("FAILED"),
    CANCELLED("CANCELLED");

    private String value;
    PublishStoryEndState(String value) {
        this.value = value;
    }
}
