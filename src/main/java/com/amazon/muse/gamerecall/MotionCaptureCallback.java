/*
 * Holds a single static Callback through which other code reaches the active capture
 * implementation. get returns null until setCallback is called, and each setCallback call replaces
 * the previous callback.
 */
package com.amazon.muse.gamerecall;

import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.exception.RecordingErrorCode;

import java.util.List;

/**
 * This class stores reference of motion capture impl
 */
public class MotionCaptureCallback {

    private static Callback callback;

    public static void setCallback(Callback callback) {
        MotionCaptureCallback.callback = callback;
    }

    public static Callback get() {
        return callback;
    }

    /**
     * Implemented by MotionCapture and its subclasses to receive save, error and cleanup events
     * and to supply the segments to merge.
     */
    public interface Callback {

        void onSavingFileComplete(RecorderConfig recorderConfig);

        void onError(RecordingErrorCode errCode);

        void onSavingFileProcessing(long totalTime);

        void onCleanUpRecords(List<SegmentMetadata> ids, boolean isAll);

        List<SegmentMetadata> getSegmentsToBeMerged();

        void mimicOnIconClick();
    }
}
