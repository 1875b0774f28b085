/*
 * Runs the recall mode of capture. resume prepares a recorder and asks for screen permission, the
 * permission result starts it, and later resumes reuse it, updating the encoder when the display
 * width changes. capture hands the recorder a RECALL file path and the configured duration.
 * Segment cleanup and merging read and delete rows and files for the current package in RECALL
 * mode. The recorder and muxerPrepared are shared state; stop and a failed start clear both, so
 * the next resume goes through initialize again.
 */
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Deals with high level motion capture flow
 */
public class RecallContentCapture extends MotionCapture {

    private static final MuseLog LOG = Logger.getLogger(RecallContentCapture.class);
    /**
     * True only between a successful recorder start and the next stop or failed start; it decides
     * whether resume initializes or resumes.
     */
    private boolean muxerPrepared;
    /**
     * -1 means no width has been recorded yet, so any real width differs from it.
     */
    private int lastWidth = -1;

    public RecallContentCapture(Context context, MotionCaptureSetting settings) {
        super(context,settings);
    }

    @Override
    public int stop() {
        LOG.i("******** Stopping recall video *******");
        // Copied to a local so the null check and stop act on the same object.
        Recorder recorder = this.recorder;
        if (recorder == null) {
            return -1;
        }

        muxerPrepared = false;

        recorder.stop();
        // Clearing the field makes capture return -1 and lets initialize create a new recorder.
        this.recorder = null;

        return 0;
    }

    @Override
    public int pause() {
        // Pausing releases the recorder entirely, so a later resume starts again through
        // initialize.
        return stop();
    }



    /**
     * Starts capturing motion with a new package id
     * @param pkg for new package
     */
    @Override
    public int resume(String pkg) {
        LOG.i("Resuming Game Recall Segment Muxer. packageId = " + pkg);
        // A different package stops the current recording first. On first use mPackageId is null,
        // so stop runs and returns -1 because there is no recorder yet.
        if(!pkg.equals(mPackageId)) {
            stop();
        }
        super.resume(pkg);

        if (!muxerPrepared) {
           return initialize();
        } else {
            DisplayMetrics displayMetrics = DeviceDetailUtil.getDisplayMetrics();
            // A width change, as on rotation, makes the encoder adopt the new display size before
            // resuming.
            if (lastWidth != DeviceDetailUtil.getWidth()){
                lastWidth = DeviceDetailUtil.getWidth();
                recorder.updateVideoEncoder(DeviceDetailUtil.getWidth(), DeviceDetailUtil.getHeight(), displayMetrics.densityDpi);
            }
            return recorder.resume();
        }
    }

    @Override
    public int capture(String pkg) {
        LOG.i( "******** Capturing recall video *******");
        Recorder recorder = this.recorder;
        if (recorder == null) {
            return -1;
        }

        // Returns the recorder's result when given a new RECALL file path for the package and the
        // configured duration.
        return recorder.capture(FileUtils.getFilePathToSave(mContext, mPackageId, CaptureMode.RECALL), mSetting.getDuration());
    }

    /**
     * Starts the recorder once the screen capture permission result is received.
     *
     * @param resultCode obtained from the host activity.
     * @param data obtained from the permissions
     */
    @Override
    public void onScreenCaptureResult(int resultCode, Intent data) {

        if (recorder == null) {
            return;
        }
        // The width is recorded before start so that the resume reached through the super call
        // sees no width change.
        lastWidth = DeviceDetailUtil.getWidth();
        try {
            recorder.start(resultCode, data, getRecorderConfig());
            // Must be set before the super call. That call runs resume, which then takes the
            // prepared branch and calls recorder.resume instead of initializing again.
            muxerPrepared = true;
            super.onScreenCaptureResult(resultCode, data);
        } catch (RecordingException recordingException) {
            recorder.stop();
            // Because the field is already null, the stop called from onError returns -1 rather
            // than stopping the recorder twice.
            recorder = null;
            muxerPrepared = false;
            mSetting.removeSettingsChangeListener(this);
            onError(RecordingErrorCode.UNKNOWN_ERROR);
            LOG.e("unable to start recall", recordingException, new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.PrepareMuxer"));
        }

    }

    @Override
    protected int initialize() {
        if (recorder == null) {
            try {
                // A recorder is built only when none exists. If construction is interrupted, the
                // error is reported and super.initialize still runs.
                recorder = new RecorderImpl(mContext, getRecorderConfig(), mPackageId);
            } catch (InterruptedException e) {
                onError(RecordingErrorCode.UNKNOWN_ERROR);
                LOG.e("unable to initialize recorder", e, new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.InitializeRecorder"));
            }
        }
        return super.initialize();
    }

    @Override
    public void onSavingFileProcessing(long totalTime) {
        // The listener is told the capture finished, with totalTime, before the microphone notice
        // is considered.
        mListener.onCaptureFinish(totalTime,mPackageId, CaptureMode.RECALL);
        RecorderConfig recorderConfig = getRecorderConfig();
        boolean showMicNotification = mSetting.shouldShowMicNotification();
        // The notice appears only when the microphone is off and the settings still want it shown;
        // the settings are then told it was shown.
        if(!recorderConfig.isMicEnabled() && showMicNotification){
            Toast.makeText(mContext, mContext.getString(R.string.overlay_mic_notification), Toast.LENGTH_LONG).show();
            mSetting.micNotificationShown();
        }
    }

    /**
     * Cleanup in-memory records that should not be saved.
     * Delete associated files.
     */
    @Override
    public void onCleanUpRecords(List<SegmentMetadata> segments, boolean isClipCaptureDiscarded) {

        // reset everything
        if (isClipCaptureDiscarded) {
            // Discarding ignores the given list and removes every segment for the package and mode
            // through cleanupAllRecords.
            cleanupAllRecords();
            return;
        }
        // convert list to set
        Set<Long> idsToKeep = getIds(segments);

        // save copy.
        List<SegmentMetadata> data =
                MuseDatabase.get(mContext).segmentDao().selectByPackageAndMode(mPackageId, CaptureMode.RECALL);

        // remove all segments except the ones whiteListed.
        try {
            // On a full database the error is reported and no files are removed, so rows and files
            // stay together.
            MuseDatabase.get(mContext).segmentDao().deleteNDash(idsToKeep, mPackageId);
        }catch (SQLiteFullException sqlException) {
            onError(RecordingErrorCode.MEMORY_ERROR);
            LOG.e("device storage full",sqlException, new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.VideoEncoderCodec"));
            return;
        }

        // Delete the segment locations from storage.
        for (SegmentMetadata segmentMetadata : data) {
            // Kept segments keep their files; only files of rows outside the set are deleted.
            if (idsToKeep.contains(segmentMetadata.getId())) {
                continue;
            }
            File fileToBeDeleted = StorageUtil.getFileFromName(mContext, mPackageId, CaptureMode.RECALL, "Segments", segmentMetadata.getMetadata().getIdentifier());

            cleanHelper(fileToBeDeleted);

        }

    }

    @Override
    public List<SegmentMetadata> getSegmentsToBeMerged() {
        List<SegmentMetadata> data =
                MuseDatabase.get(mContext).segmentDao().selectByPackageAndMode(mPackageId, CaptureMode.RECALL);
        // Sorted by SegmentMetadata's own ordering; segments are then taken from the front until
        // their lengths reach the configured duration.
        Collections.sort(data);

        List<SegmentMetadata> extractSegments = new ArrayList<>();
        int totalVideoLength = 0;
        for (int i = 0; i < data.size(); i++) {
            extractSegments.add(data.get(i));
            long duration = data.get(i).getMetadata().getLength();
            // A length of -1 is still added to the list but not counted toward the total.
            if (duration!=-1)
                totalVideoLength += duration;
            // For example, lengths 10000, -1, 10000, 10000 with a duration of 25000 give running
            // totals 10000, 10000, 20000, 30000, so all four are returned. An empty table returns
            // an empty list.
            if (totalVideoLength >= mSetting.getDuration()) {
                break;
            }
        }

        // Reversed before returning, so callers get the selected segments in the opposite of the
        // sort order.
        Collections.sort(extractSegments, Collections.reverseOrder());
        return extractSegments;
    }

}
