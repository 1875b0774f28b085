/*
 * Receives encoded audio and video samples from the encoders and writes them into a chain of MP4
 * segment files, each recorded in the database with a length filled in when the segment closes. A
 * new segment is opened only on a video key frame, when no muxer exists, when a capture is
 * pending, or when the current segment has run past the desired span. A capture sets a flag; the
 * next key frame closes the current segment and sends a message to the ClipGenerator thread that
 * merges segments into a clip. Encoded formats, readiness and the pending-save flag are static, so
 * they are shared by every instance in the process.
 */
package com.amazon.muse.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCaptureCallback;
import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.helpers.AppConfigHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.encoders.MediaEncoder;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.recorder.handlers.MuxerThreadHandler;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.amazon.muse.videoediting.VideoEditingHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

public class SegmentMuxer extends HandlerThread implements MediaEncoder.MediaEncoderCallback {

    private static final MuseLog LOG = Logger.getLogger(SegmentMuxer.class);

    private final Context mContext;
    private String mPackageId;
    private CaptureMode mCaptureMode;

    private MuxerThreadHandler mHandler;
    private Handler mainThreadHandler;

    private long startedTime;
    private RecorderConfig recorderConfig;
    private ClipGenerator clipGenerator;
    private RecorderImpl.CaptureData captureData;
    /**
     * Posted after each successful write and removed at the start of each incoming sample, so it
     * fires only when no sample arrives within the configured timeout after the last write.
     */
    private volatile Runnable recorderTimeoutTask;

    private int videoTrack = 0;
    private int audioTrack = 0;
    private MediaMuxer mMuxer = null;
    private Long segmentId = null;

    /**
     * Milliseconds of wall-clock time between the current segment's start and the latest sample.
     */
    private volatile static long currentLength;
    private volatile static boolean muxerIsReady = false;
    /**
     * Set by capture or by the length cap; read and cleared on the next qualifying key frame.
     */
    private volatile static boolean saveOnNextKeyFrame = false;
    private volatile static MediaFormat mVideoEncodedFormat = null;
    private volatile static MediaFormat mAudioEncodedFormat = null;

    SegmentMuxer(final String name, final Context context,
                 final RecorderConfig recorderConfig, final String packageId) {
        super(name);
        // Used to deliver the saving-progress callback on the main thread.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        startedTime = System.currentTimeMillis();
        mContext = context;
        mPackageId = packageId;
        mCaptureMode = recorderConfig.getVideoConfig().getCaptureMode();
        this.recorderConfig = recorderConfig;
        // The clip generator runs on its own thread, started here, so merging and trimming do not
        // block sample writing.
        clipGenerator = new ClipGenerator("Clip generator", mContext, mPackageId, recorderConfig);
        clipGenerator.start();

        recorderTimeoutTask = () -> {
            MotionCaptureCallback.get().onError(RecordingErrorCode.RECORDER_ALREADY_IN_USE);
        };
    }

    @Override
    public void onLooperPrepared() {
        this.mHandler = new MuxerThreadHandler(getLooper(), this);
    }

    public MuxerThreadHandler getHandler() {
        return mHandler;
    }

    @Override
    public void onFormatChanged(MediaEncoder encoder, MediaFormat encoderOutputFormat,
                                boolean isVideo) {
        LOG.d("Setting format - " + encoderOutputFormat + ", for isVideo - " + isVideo);
        // A segment cannot open until the video format is set, because the key-frame check also
        // requires it.
        if (isVideo) {
            mVideoEncodedFormat = encoderOutputFormat;
        } else {
            mAudioEncodedFormat = encoderOutputFormat;
        }
    }

    private File getFilePath() {
        File filePath = StorageUtil.getFilePath(mContext, mPackageId, mCaptureMode, "Segments");
        LOG.d("getFilePath returning " + filePath.getAbsolutePath());
        return filePath;
    }

    @Override
    public void onStopped(MediaEncoder encoder) {
    }

    @Override
    public void processSampleData(MediaEncoder encoder, ByteBuffer encodedData,
                                  MediaCodec.BufferInfo info, boolean isVideo) {
        long presentTime = System.currentTimeMillis();
        // Measured from System.currentTimeMillis, not from the samples' presentation timestamps.
        currentLength = presentTime - startedTime;
        // Removes every pending instance of the timeout task; writeSampleData posts it again only
        // if the write succeeds.
        mHandler.removeCallbacks(recorderTimeoutTask);
        // Segment switches happen only on video key frames, so each new segment begins with one.
        // Example: with no muxer yet, the first video key frame after the video format arrives
        // opens the first segment.
        if (isVideo &&
                (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 &&
                (mMuxer == null || saveOnNextKeyFrame ||
                        currentLength > recorderConfig.getVideoConfig().getDesiredSpanSec()) &&
                mVideoEncodedFormat != null) {
            // Takes a local copy and clears the flag at once, so a later key frame does not
            // trigger a second save.
            final boolean localSave = saveOnNextKeyFrame;
            saveOnNextKeyFrame = false;
            MuseDatabase.get(mContext).segmentDao().updateVideoLength(segmentId, currentLength);
            LOG.d("processingSampleData : currentLength-" + (presentTime - startedTime) +
                    " desiredSpanSec-" + recorderConfig.getVideoConfig().getDesiredSpanSec());

            // A capture in VIDEO mode closes the muxer without opening another, so later samples
            // are dropped; otherwise a fresh segment starts and recording continues.
            if (localSave && CaptureMode.VIDEO.equals(recorderConfig.getVideoConfig().getCaptureMode())) {
                muxerIsReady = false;
                cleanUpMuxer();
            } else {
                restartMuxer();
            }

            if (localSave) {
                LOG.d("Called local save method");
                // Runs after the old muxer has been stopped in both branches, so the merge sees a
                // finished segment file.
                saveVideo();
            }

            // In VIDEO mode, reaching MAX_VIDEO_LENGTH requests a save on the next key frame and
            // simulates a tap on the capture icon.
            if (CaptureMode.VIDEO.equals(mCaptureMode) && !localSave &&
                    getActualVideoLength() >= RecorderConfig.MAX_VIDEO_LENGTH) {
                saveOnNextKeyFrame = true;
                MotionCaptureCallback.get().mimicOnIconClick();
            }
        }
        // Written after any switch, so a key frame that opened a new segment becomes its first
        // sample.
        writeSampleData(encodedData, info, isVideo);
    }

    private void writeSampleData(ByteBuffer encodedData, MediaCodec.BufferInfo info, boolean isVideo) {
        // Samples are dropped while no muxer is open or it has not started yet.
        if (mMuxer != null && muxerIsReady) {
            try {
                mMuxer.writeSampleData(isVideo ? videoTrack : audioTrack, encodedData, info);
                mHandler.postDelayed(recorderTimeoutTask,
                        AppConfigHelper.getRecorderTimeoutDuration());
            } catch (IllegalStateException e) {
                LOG.w("Muxer is already stopped.", e, null);
            } catch (IllegalArgumentException e) {
                LOG.w("Wrong arguments. Skipping write of current buffer.", e, null);
            }
        }
    }

    public long getRecordedDurationInMemory() {
        return System.currentTimeMillis() - startedTime;
    }

    private void restartMuxer() {
        // Low storage is reported, but a new segment is still created.
        if (!DeviceDetailUtil.hasEnoughMemoryForRecording()) {
            MotionCaptureCallback.get().onError(RecordingErrorCode.MEMORY_ERROR);
        }
        startedTime = System.currentTimeMillis();
        muxerIsReady = false;
        // The old muxer is kept until the new one has started, then stopped and released.
        MediaMuxer oldMuxer = mMuxer;
        mMuxer = null;
        try {
            LOG.d("Creating muxer");
            File filePath = getFilePath();
            mMuxer = new MediaMuxer(filePath.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Each segment is stored with length -1 until updateVideoLength records its real
            // length.
            segmentId =  MuseDatabase.get(mContext).segmentDao().insert(getSegmentMetadata(filePath.getName()));
        } catch (IOException e) {
            // On failure mMuxer stays null, so samples are dropped and the next video key frame
            // tries again.
            LOG.e("Creating muxer encountered error", e, new Metric(MetricNS.RECORDING, MetricResult.ERROR_WTF, "Recording.StopMuxer"));
        }
        if (mMuxer != null) {
            LOG.d("Adding video track");
            videoTrack = mMuxer.addTrack(mVideoEncodedFormat);
            if (recorderConfig.isMicEnabled() || recorderConfig.isGameAudioEnabled()){
                LOG.i("waiting for audio encoded format");
                while (mAudioEncodedFormat == null) {
                    // The formats are set asynchronously; the audio format may arrive after the
                    // video format, so wait until it is set before adding the audio track.
                }
                LOG.i("Adding audio track");
                audioTrack = mMuxer.addTrack(mAudioEncodedFormat);
            }
            LOG.d("Starting muxer");
            // All tracks are added before start, since MediaMuxer accepts no new tracks once
            // started.
            mMuxer.start();
            muxerIsReady = true;
        }
        cleanUpMuxer(oldMuxer);

        // In RECALL mode, each new segment is followed by passing the current merge list to
        // onCleanUpRecords with false.
        if (CaptureMode.RECALL.equals(mCaptureMode)) {
            List<SegmentMetadata> recordsToBeMerged =
                    MotionCaptureCallback.get().getSegmentsToBeMerged();
            MotionCaptureCallback.get().onCleanUpRecords(recordsToBeMerged, false);
        }
    }

    public void shutdown() {
        Handler clipGeneratorHandler = clipGenerator.getHandler();
        // The clip generator is sent message code 3 before this thread's own looper quits safely.
        clipGeneratorHandler.sendMessage(clipGeneratorHandler.obtainMessage(3));
        quitSafely();
    }

    /**
     * Only marks the request; the segment closes and the save starts on the next video key frame
     * in processSampleData.
     */
    public void capture(File outputFile, long captureLength) {
        LOG.d("Capture method invoked");
        saveOnNextKeyFrame = true;
        captureData = new RecorderImpl.CaptureData(captureLength, outputFile);
    }

    public void stopMuxer() {
        muxerIsReady = false;
        mHandler.removeCallbacks(recorderTimeoutTask);
        // Records the open segment's length before its muxer is stopped and released.
        MuseDatabase.get(mContext).segmentDao().updateVideoLength(segmentId, currentLength);
        cleanUpMuxer();
    }

    private void cleanUpMuxer() {
        cleanUpMuxer(mMuxer);
        mMuxer = null;
    }

    /**
     * stop() and release() share one try block; if stop throws, release is still called.
     */
    private void cleanUpMuxer(MediaMuxer muxer) {
        if (muxer != null) {
            // IllegalStateException is caught before RuntimeException, so a muxer that was never
            // started is still released with only a warning.
            try {
                LOG.d("Stoping muxer");
                muxer.stop();
                LOG.d("Releasing muxer");
                muxer.release();
            } catch (IllegalStateException e) {
                LOG.w("Trying to stop muxer which is not executing. Skipping stop", e, null);
                muxer.release();
            } catch (RuntimeException e) {
                LOG.e("Stopping muxer encountered error", e, new Metric(MetricNS.RECORDING, MetricResult.ERROR_WTF, "Recording.StopMuxer"));
                muxer.release();
            }
        }
    }

    private void saveVideo() {
        LOG.d("Invoking clipGenerator handler");
        Handler clipGeneratorHandler = clipGenerator.getHandler();
        // Sends message code 2 with captureData, then computes the expected stored length from the
        // same segment list.
        clipGeneratorHandler.sendMessage(clipGeneratorHandler.obtainMessage(2, captureData));
        double actualVideoLength = getActualVideoLength();
        double storedLength = clipGenerator.getStoredLength(actualVideoLength);
        mainThreadHandler.post(() -> {
            MotionCaptureCallback.get().onSavingFileProcessing((long) storedLength);
        });
    }

    private double getActualVideoLength() {
        return VideoEditingHelper.getActualVideoLength(
                MotionCaptureCallback.get().getSegmentsToBeMerged());
    }

    private SegmentMetadata getSegmentMetadata(String filename) {
        // Start and end timestamps both use the creation time.
        SegmentMetadata.SegmentMetadataBuilder segmentMetadataBuilder = SegmentMetadata.builder();

        BasicMetadata.BasicMetadataBuilder builder = BasicMetadata.fromRecorderConfig(mPackageId, recorderConfig);
        builder.length(-1L);
        builder.identifier(filename);
        segmentMetadataBuilder.metadata(builder.build());
        segmentMetadataBuilder.videoGenerated(false);
        segmentMetadataBuilder.startTimeStamp(new Date());
        segmentMetadataBuilder.endTimeStamp(new Date());

        return segmentMetadataBuilder.build();
    }
}
