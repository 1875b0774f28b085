/*
 * Contract for an editor that reads one video path, applies one edit action, and writes to another
 * path.
 */
package com.amazon.muse.videoediting.editor;

import com.amazon.muse.videoediting.datamodel.VideoEditActionDataModel;

import java.io.IOException;

public interface VideoEditor {
    void processVideo(
            String videoInputPath,
            String videoOutputPath,
            VideoEditActionDataModel videoEditActionDataModel
    ) throws IOException;
}
