package com.amazon.muse.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.amazon.muse.gamerecall.MotionCaptureCallback;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.encoders.AudioEncoder;
import com.amazon.muse.recorder.encoders.ScreenEncoder;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.recorder.exception.RecordingException;
import com.amazon.muse.utils.DeviceDetailUtil;

import java.io.File;

/**
 * Main class responsible for Screen recording
 */
public class RecorderImpl implements Recorder {
    private static final MuseLog LOG = Logger.getLogger(RecorderImpl.class);

    /**
     * stop() nulls these fields, and the synchronized methods null-check them, so calls after stop
     * do nothing.
     */
    private SegmentMuxer mSegmentMuxer;
    private AudioEncoder mAudioEncoder;
    private ScreenEncoder mVideoEncoder;

    /**
     * The muxer thread is started before the encoders that feed it are created.
     */
    public RecorderImpl(Context context, RecorderConfig recorderConfig, String packageId)
            throws InterruptedException {
        mSegmentMuxer = new SegmentMuxer("SegmentMuxer", context, recorderConfig, packageId);
        mSegmentMuxer.start();
        mAudioEncoder = new AudioEncoder(mSegmentMuxer, context);
        mVideoEncoder = new ScreenEncoder(mSegmentMuxer, context, packageId);
    }

    /**
     * Resumes the recording.
     *
     * @return 0 if successful
     */
    @Override
    public synchronized int resume() {
        // If the memory check fails, the error is reported and the recorder fully stopped before
        // either encoder resumes, and -1 is returned.
        if (!DeviceDetailUtil.hasEnoughMemoryForRecording()) {
            MotionCaptureCallback.get().onError(RecordingErrorCode.MEMORY_ERROR);
            stop();
            return -1;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.resume();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.resume();
        }
        return 0;
    }

    /**
     * Pauses the recording.
     *
     * @return 0 if successful
     */
    public synchronized int pause() {
        if (mVideoEncoder != null) {
            mVideoEncoder.pause();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.pause();
        }
        return 0;
    }


    /**
     * Starts the recording.
     *
     * @param resultCode      result code expected from MediaProjection APIs
     * @param resultData      result data expected from MediaProjection APIs
     * @param recordingConfig containing final video length to generate
     */
    @Override
    public void start(int resultCode, Intent resultData, RecorderConfig recordingConfig)
            throws RecordingException {
        prepare(resultCode, resultData, recordingConfig);
    }

    /**
     * Stops the recording.
     *
     * @return 0 if successful
     */
    @Override
    public synchronized int stop() {
        // The muxer stop is posted first so it runs on the muxer thread. Then the encoders are
        // paused, stopped and nulled, and the final message goes only to a muxer thread that is
        // still alive.
        if (mSegmentMuxer != null) {
            mSegmentMuxer.getHandler().post(() -> mSegmentMuxer.stopMuxer());
        }

        pause();

        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder = null;
        }
        if (mSegmentMuxer != null) {
            Handler muxerHandler = mSegmentMuxer.getHandler();
            if (muxerHandler.getLooper().getThread().isAlive()) {
                muxerHandler.sendMessage(muxerHandler.obtainMessage(3));
            }
        }
        return 0;
    }

    /**
     * Starts saving of the video file.
     *
     * @param file   final file to which video will be saved
     * @param length the length of video to save
     * @return 0 if successful
     */
    @Override
    public synchronized int capture(File file, long length) {
        LOG.i("File saving in progress " + file.getName());
        // This returns 0 at once. The file is written later, after the muxer thread handles the
        // request at the next key frame.
        mSegmentMuxer.getHandler().post(() -> mSegmentMuxer.capture(file, length));
        return 0;
    }

    /**
     * Returns the duration of the video recorded in memory.
     *
     * @return length of video in milli seconds
     */
    @Override
    public long getRecordedDurationInMemory() {
        return mSegmentMuxer.getRecordedDurationInMemory();
    }

    /**
     * Updates encoding params when orientation is changed.
     *
     * @param newWidth      new width
     * @param newHeight     new height
     * @param displayDPI    display's dpi
     */
    @Override
    public synchronized void updateVideoEncoder(int newWidth, int newHeight, int displayDPI) {
        if (mVideoEncoder != null) {
            mVideoEncoder.updateDimensions(newWidth, newHeight, displayDPI);
        }
    }

    private synchronized void prepare(int resultCode, Intent resultData, RecorderConfig recordingConfig)
            throws RecordingException {

        recordingConfig.getVideoConfig().getDuration();
        // A video encoder that fails to prepare aborts with UNKNOWN_ERROR before the audio encoder
        // is prepared.
        if (mVideoEncoder != null) {
            mVideoEncoder.prepare(resultCode, resultData, recordingConfig);
            if (!mVideoEncoder.isEncoderPrepared()) {
                throw new RecordingException(RecordingErrorCode.UNKNOWN_ERROR);
            }
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.prepare(resultCode, resultData, recordingConfig);
        }
    }


    /**
     * Only the output file is kept, and that is all ClipGenerator.saveVideo reads.
     */
    public static class CaptureData {
        CaptureData(long captureLength, File outputFile) {
            mOutputFile = outputFile;
        }

        public File mOutputFile;
    }

}
