package com.amazon.muse.recorder;

import android.content.Intent;

import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.exception.RecordingException;

import java.io.File;

/**
 * Interface containing methods to record (ex. start, stop etc.)
 */
public interface Recorder {
    /**
     * Resumes the recording.
     *
     * @return 0 if successful
     */
    int resume();

    /**
     * Starts the recording.
     *
     * @param resultCode      result code expected from MediaProjection APIs
     * @param resultData      result data expected from MediaProjection APIs
     * @param recordingConfig containing final video length to generate
     */
    void start(int resultCode, Intent resultData, RecorderConfig recordingConfig)
            throws RecordingException;

    /**
     * Stops the recording.
     *
     * @return 0 if successful
     */
    int stop();

    /**
     * Starts saving of the video file. This triggers merging of the corresponding segments.
     *
     * @param file   final file to which video will be saved
     * @param length the length of video to save
     * @return 0 if successful
     */
    int capture(File file, long length);

    /**
     * Returns the duration of the video recorded in memory.
     *
     * @return length of video in milli seconds
     */
    long getRecordedDurationInMemory();

    /**
     * Updates encoding params when orientation is changed.
     *
     * @param width       new width
     * @param height      new height
     * @param displayDPI  display's dpi
     */
    void updateVideoEncoder(int width, int height, int displayDPI);
}
