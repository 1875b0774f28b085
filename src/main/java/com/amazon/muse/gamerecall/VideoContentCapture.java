package com.amazon.muse.gamerecall;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.amazon.muse.R;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.Recorder;
import com.amazon.muse.recorder.RecorderImpl;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.recorder.exception.RecordingException;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.amazon.muse.utils.FileUtils;
import com.amazon.muse.videoediting.VideoEditingHelper;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Records screen video for the current package through a Recorder, and tracks whether that
 * recorder has been started in muxerPrepared.
 */
public class VideoContentCapture extends MotionCapture {

    private static final MuseLog LOG = Logger.getLogger(VideoContentCapture.class);

    private int lastWidth = -1;
    private boolean muxerPrepared;
    private int resultCode;
    private Intent data;

    public VideoContentCapture(Context mContext, MotionCaptureSetting mSetting) {
        super(mContext, mSetting);
    }

    /**
     * Stops the recording.
     * @return 0 if stopped and -1 for failed.
     */
    @Override
    public int stop() {
        LOG.i("******** Stopping video *******");
        mSetting.setVideoRecording(false);
        // Reads the field once, so the null check and the stop call act on the same recorder.
        Recorder recorder = this.recorder;
        if (recorder == null) return -1;
        muxerPrepared = false;
        recorder.stop();
        // With the recorder cleared, the next capture or resume builds and starts a new one
        // through createMuxer.
        this.recorder = null;
        currentLength = 0;
        return 0;
    }

    @Override
    public int pause() {
        // Pausing ends the recording outright, and resume creates a new recorder.
        return stop();
    }

    /**
     * Resumes this package, and the muxer if a recording is in progress
     * @param packageId The PackageId to be handled
     * @return the result of the parent resume
     */
    @Override
    public int resume(String packageId) {
        LOG.i("Resuming Video Segment Muxer. packageId = " + packageId);

        // packageId must not be null here, though mPackageId may be.
        if (!packageId.equals(mPackageId)) {
            // a different package is resumed, stop the current recording
            stop();
        }
        int result = super.resume(packageId);
        initialize();
        if (mSetting.isVideoRecording()) {
            resumeMuxer();
            // Resets the start time so the next capture measures only the time since this resume.
            startTime = System.currentTimeMillis();
            mListener.onCaptureStart(currentLength, packageId, CaptureMode.VIDEO);
        } else if (mSetting.isPartialRecordedPackage(packageId)) {
            mListener.onCapturePause(packageId, CaptureMode.VIDEO);
        }
        return result;
    }

    /**
     * Resumes muxer, creating it first if it is not prepared
     */
    private int resumeMuxer() {
        if (!muxerPrepared) {
            createMuxer();
        }
        if (recorder == null) return -1;
        // reconfigure the encoder when the screen width has changed
        DisplayMetrics displayMetrics = DeviceDetailUtil.getDisplayMetrics();
        // prepareMuxer records the width it started with, so a new recorder is reconfigured only
        // if the width changes later; the initial -1 never matches a real width.
        if (lastWidth != DeviceDetailUtil.getWidth()) {
            lastWidth = DeviceDetailUtil.getWidth();
            recorder.updateVideoEncoder(DeviceDetailUtil.getWidth(), DeviceDetailUtil.getHeight(), displayMetrics.densityDpi);
        }
        return recorder.resume();
    }

    /**
     * Method to capture video content.
     * Starts the recording if this is a first capture call
     * @param packageId The PackageId to be captured
     * @return the recorder's capture result, 0 when recording was started, -1 if there is no recorder
     */
    @Override
    public int capture(String packageId) {
        LOG.i("******** Capturing video *******");

        if (mSetting.isVideoRecording()) {
            if (recorder == null) {
                return -1;
            }
            // Adds the time since startTime to the stored length; for example, 10000 ms stored and
            // 4000 ms elapsed gives 14000.
            long currTimestamp = System.currentTimeMillis() - startTime;
            currentLength = (currentLength != 0) ? currTimestamp + currentLength : currTimestamp;
            startTime = System.currentTimeMillis();

            return recorder.capture(FileUtils.getFilePathToSave(mContext, mPackageId, CaptureMode.VIDEO), currentLength);
        } else {
            // This is the first capture call, so it starts the recorder.
            startTime = System.currentTimeMillis();

            if (resumeMuxer() != 0) {
                return -1;
            }

            // The new footage starts after the segments already stored for this package, so the
            // listener is given their combined length as the offset.
            long muxerStartTime = VideoEditingHelper.getActualVideoLength(getSegmentsToBeMerged());

            LOG.d("Resuming recording from = " + muxerStartTime);

            mListener.onCaptureStart(muxerStartTime, mPackageId, CaptureMode.VIDEO);
            mSetting.setVideoRecording(true);
            // A package marked partial makes a later resume report onCapturePause when no
            // recording is running.
            mSetting.addPartialRecordedPackage(packageId);
        }
        return 0;
    }

    /**
     * Callback after screen capture has resulted.
     */
    @Override
    public void onScreenCaptureResult(int resultCode, Intent data) {
        // kept for starting the recorder in prepareMuxer
        this.resultCode = resultCode;
        // The result code and intent must arrive before the recorder is started, because
        // prepareMuxer passes them to start.
        this.data = data;
    }

    /**
     * Method to start the recorder if it is created
     */
    private void prepareMuxer() {
        if(recorder == null) return;

        lastWidth = DeviceDetailUtil.getWidth();
        try {
            recorder.start(resultCode, data, getRecorderConfig());
            // Set only after start succeeds, so a failed start leaves it false.
            muxerPrepared = true;
        } catch (RecordingException e) {
            //reset setting that start-recording started
            mSetting.setVideoRecording(false);
            // unable to start recording reset video;
            recorder.stop();
            recorder = null;
            muxerPrepared = false;
            mSetting.removeSettingsChangeListener(this);

            onError(RecordingErrorCode.UNKNOWN_ERROR);
            LOG.e("unable to start video recorder", e, new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.PrepareMuxer"));
        }
    }

    @Override
    protected int initialize() {
        return super.initialize();
    }


    /**
     * Method to prepare video capture
     * Creates the recorder and starts it, notifying once if the mic is disabled
     */
    private void createMuxer() {
        // Does nothing if a recorder already exists.
        if (recorder == null) {
            try {
                recorder = new RecorderImpl(mContext, getRecorderConfig(), mPackageId);
                prepareMuxer();
                RecorderConfig config = getRecorderConfig();
                boolean showNotification = mSetting.shouldShowMicNotification();
                // The toast appears only when the mic is off and the setting still allows it, and
                // micNotificationShown records that it was shown.
                if(!config.isMicEnabled() && showNotification) {
                    Toast.makeText(mContext, mContext.getString(R.string.overlay_mic_notification), Toast.LENGTH_LONG).show();
                    mSetting.micNotificationShown();
                }
            } catch(InterruptedException e) {
                onError(RecordingErrorCode.UNKNOWN_ERROR);
                LOG.e("unable to initialize recorder", e, new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.InitializeRecorder"));

            }
        }
    }

    @Override
    public void onSavingFileProcessing(long videoTimeStamp) {
        // Once saving begins, the package is no longer partial, so a later resume will not report
        // a pause for it.
        mSetting.removePartialRecordedPackage(mPackageId);
        mListener.onCaptureFinish(videoTimeStamp, mPackageId, CaptureMode.VIDEO);
    }

    @Override
    public void onCleanUpRecords(List<SegmentMetadata> segments, boolean shouldCleanAllSegments) {
        // removes the given segments from the database and deletes their files
        if (shouldCleanAllSegments) {
            cleanupAllRecords();
        } else {
            LOG.i("Segments To Delete Start");
            for (SegmentMetadata segment : segments) {
                LOG.i(segment.getMetadata().getIdentifier());
            }
            Set<Long> ids = getIds(segments);
            // Database rows are removed first, and the segment files are deleted afterwards only
            // if this delete succeeds.
            try {
                MuseDatabase.get(mContext).segmentDao().deleteN(ids);
            } catch (SQLiteFullException e) {
                // A full database is reported as a memory error, not rethrown.
                onError(RecordingErrorCode.MEMORY_ERROR);
                LOG.e("device storage full", e, new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.VideoEncoderCodec"));
                return;
            }
            for (SegmentMetadata cleaningSegment : segments) {
                File fileToBeDeleted = StorageUtil.getFileFromName(mContext, mPackageId,
                        CaptureMode.VIDEO,
                        "Segments",
                        cleaningSegment.getMetadata().getIdentifier());

                cleanHelper(fileToBeDeleted);
            }
            LOG.i("Segments To Delete Complete");
        }
    }

    @Override
    public List<SegmentMetadata> getSegmentsToBeMerged() {
        // Selects by the current mPackageId, not by any id passed to capture or resume.
        return MuseDatabase.get(mContext).segmentDao().selectByPackageAndMode(mPackageId, CaptureMode.VIDEO);
    }
}
