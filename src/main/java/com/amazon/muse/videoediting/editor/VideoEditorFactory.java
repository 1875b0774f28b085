/*
 * Maps an edit action to its editor. Only TRIM is handled, and it returns the single injected
 * trimmer, so every trim request shares that instance. Any other value throws
 * UnsupportedOperationException.
 */
package com.amazon.muse.videoediting.editor;

import com.amazon.muse.videoediting.VideoEditAction;

public class VideoEditorFactory {
    private final VideoTrimmer videoTrimmer;

    public VideoEditorFactory(VideoTrimmer videoTrimmer) {
        this.videoTrimmer = videoTrimmer;
    }

    public VideoEditor get(VideoEditAction videoEditAction) {
        switch (videoEditAction) {
            case TRIM:
                return this.videoTrimmer;
            default:
                throw new UnsupportedOperationException(
                        "Invalid video edit action while requesting video editor instance.");
        }
    }
}
