/*
 * Drives screen capture for one game package at a time. Subclasses supply capture, pause, stop and
 * the segment list. This base class checks screen-recording permission and discards stored
 * segments whose resolution or microphone state no longer matches the settings. It also builds
 * recorder and video configurations from the settings and display, and turns recorder callbacks
 * into analytics, database rows and local broadcasts. The package id is a static field, so every
 * instance shares the package last passed to resume. Recorder errors notify the listener and then
 * stop the capture, so a listener must be set before recording starts.
 */
package com.amazon.muse.gamerecall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteFullException;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.analytics.AnalyticsField;
import com.amazon.muse.analytics.Attributes;
import com.amazon.muse.analytics.EventType;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.errors.exception.ErrorCode;
import com.amazon.muse.gamerecall.datamodel.Clip;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.CaptureMetadata;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.Recorder;
import com.amazon.muse.recorder.config.AudioConfig;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.config.VideoConfig;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.recorder.exception.RecordingException;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.amazon.muse.videoediting.VideoEditingHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deals with high level motion capture flow.
 */
public abstract class MotionCapture implements MotionCaptureSetting.MotionCaptureSettingListener, MotionCaptureCallback.Callback {

    private static final MuseLog LOG = Logger.getLogger(MotionCapture.class);
    /**
     * Static, so it is shared by all instances; it is set by resume and used as the key for
     * segment queries, file paths and analytics.
     */
    protected static String mPackageId;
    protected long startTime;
    protected long currentLength;
    protected Context mContext;
    protected Recorder recorder;
    protected MotionCaptureSetting mSetting;
    protected MotionCaptureListener mListener;
    private boolean addedListener = false;
    /**
     * Package-private, so only classes in this package can call it as a superclass constructor.
     */
    MotionCapture(Context context, MotionCaptureSetting settings) {
        mContext = context;
        mSetting = settings;
    }

    //abstract methods

    /**
     * start capturing recording in memory
     */
    public abstract int capture(String pkg);

    /**
     * pause the capture recording
     */
    public abstract int pause();

    /**
     * release the remaining resources from memory
     */
    public abstract int stop();

    /**
     * Stores the new package id.
     *
     * @param pkg for new package
     */
    public int resume(String pkg) {
        LOG.i("Resuming Game Recall. packageId = " + pkg);
        // Only records the package; subclasses override resume to start or restart recording and
        // call this to update the shared id.
        mPackageId = pkg;
        return 0;
    }

    /**
     * Checks whether to capture recording or not by using In memory durations
     *
     * @return true,if we need to save else false
     */
    public boolean shouldCaptureRecording() {

        // The total adds the lengths of the stored segments chosen by getSegmentsToBeMerged to
        // what the recorder still holds in memory.
        long memoryDuration = getRecordedDuration();
        LOG.d("Attempt to capture recording of duration " + memoryDuration + " ms.");

        // Strictly greater, so a duration exactly equal to RecorderConfig.MIN_VIDEO_LENGTH is not
        // captured.
        return memoryDuration > RecorderConfig.MIN_VIDEO_LENGTH;
    }

    public long getRecordedDuration() {
        // Dereferences the recorder field, so a null recorder throws NullPointerException; it is
        // meaningful only while a recorder exists.
        return VideoEditingHelper.getActualVideoLength(getSegmentsToBeMerged()) + recorder.getRecordedDurationInMemory();
    }

    /**
     * Does following:
     * a) Permission check
     * b) delete stored segments if resolution or audio settings changed
     */
    protected int initialize() {
        LOG.i("GameRecallSettings object = " + mSetting);
        if (!addedListener) {
            mSetting.addSettingsChangeListener(this);
        }

        // A stored result code above Integer.MIN_VALUE together with a stored intent is treated as
        // an earlier permission result to reuse; otherwise the user is asked again.
        if (mSetting.getRecordingPermissionCode() > Integer.MIN_VALUE && mSetting.getRecordingPermissionIntent() != null) {
            mSetting.processStalePermissionResult();
        } else {
            mSetting.askForScreenRecordingPermission();
        }

        // The two checks below look only at the first row of this list, so all stored segments for
        // the package and mode are treated as sharing one resolution and microphone state.
        List<SegmentMetadata> data = MuseDatabase.get(mContext).segmentDao().selectByPackageAndMode(mPackageId, mSetting.getMode());
        deleteSegmentsIfResolutionChanged(data);
        // If the resolution check already cleared everything, this check still sees the old list,
        // but cleanupAllRecords queries the database again and finds no rows left.
        deleteSegmentsIfMicSettingChanged(data);

        return 0;
    }

    /**
     * Goes though the data available and see if resolution is same compared to available metadata data
     */
    private void deleteSegmentsIfResolutionChanged(List<SegmentMetadata> data) {
        if (isResolutionChanged(data)) {
            LOG.i("Deleting all video for "+mPackageId+" for changed resolution");
            cleanupAllRecords();
        }
    }

    private void deleteSegmentsIfMicSettingChanged(List<SegmentMetadata> data) {
        if (isMicSettingsChanged(data)) {
            LOG.i("Deleting all video for "+mPackageId+" for changed audio settings");
            cleanupAllRecords();
        }
    }

    /**
     * Checks if audio settings changed
     */
    private boolean isMicSettingsChanged(List<SegmentMetadata> data) {
        // A change means the first stored segment had the microphone on while the setting is now
        // NO_AUDIO, or the reverse; an empty list never counts as a change. This matches
        // getRecorderConfig, where any setting other than NO_AUDIO enables the microphone.
        if (data.size() > 0 && (
                (data.get(0).getMetadata().isMicEnabled() && AudioSetting.NO_AUDIO.equals(mSetting.getAudioSetting())) ||
                        (!data.get(0).getMetadata().isMicEnabled() && !AudioSetting.NO_AUDIO.equals(mSetting.getAudioSetting())))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks if resolution changed
     */
    private boolean isResolutionChanged(List<SegmentMetadata> data) {
        // In portrait the stored width is compared with the setting's height, otherwise the stored
        // height is. For example, in landscape a stored height of 720 against a setting height of
        // 1080 reports a change, and all segments are deleted.
        if (data.size() > 0 &&
                (DeviceDetailUtil.getOrientation() == Configuration.ORIENTATION_PORTRAIT ?
                        (data.get(0).getMetadata().getResWidth() != mSetting.getHeight()) :
                        (data.get(0).getMetadata().getResHeight() != mSetting.getHeight()))) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Invoked with the result of the screen capture permission request.
     *
     * @param resultCode obtained from the host activity.
     * @param data is the result of permissions
     */
    @Override
    public void onScreenCaptureResult(int resultCode, Intent data) {
        // The base behaviour only re-runs resume with the current package; RecallContentCapture
        // starts the recorder before calling this.
        resume(mPackageId);
    }


    /**
     * Duplicate ids collapse into one entry, and an empty list gives an empty set.
     */
    Set<Long> getIds(List<SegmentMetadata> data) {
        Set<Long> ids = new HashSet<>();
        for (SegmentMetadata segmentMetadata : data) {
            ids.add(segmentMetadata.getId());
        }

        return ids;
    }

    /**
     * Missing files are skipped, and a failed delete is only logged, not reported as an error.
     */
    void cleanHelper(File file) {
        if (file.exists()) {
            if (file.delete()) {
                LOG.i("file Deleted :" + file.getAbsolutePath());
            } else {
                LOG.i("file not Deleted :" + file.getAbsolutePath());
            }
        }
    }

    /**
     * will clean in memory db and video files
     */
    protected void cleanupAllRecords() {
        // Rows are read before they are deleted because the file names come from their metadata.
        List<SegmentMetadata> data =
                MuseDatabase.get(mContext).segmentDao().selectByPackageAndMode(mPackageId, mSetting.getMode());
        try {
            // If the database is full, the error is reported and the files below, whose rows
            // stay, are kept.
            MuseDatabase.get(mContext).segmentDao().deleteN(getIds(data));
        }catch (SQLiteFullException sqlException) {
            onError(RecordingErrorCode.MEMORY_ERROR);
            LOG.e("device storage full",sqlException, new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.VideoEncoderCodec"));
            return;
        }
        // Delete the segment locations from storage.
        for (SegmentMetadata segmentMetadata : data) {
            File fileToBeDeleted = StorageUtil.getFileFromName(mContext, mPackageId, mSetting.getMode(), "Segments", segmentMetadata.getMetadata().getIdentifier());
            cleanHelper(fileToBeDeleted);
        }
    }

    @Override
    public void onError(RecordingErrorCode errCode) {
        // Logs the error, sends a Failed analytics event, notifies the listener and then calls the
        // subclass's stop. mListener is used without a null check, so a listener must already be
        // set.
        LOG.e("Recording failed with Error Code = " + errCode.getErrorCode(), new RecordingException(errCode), new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.Failure"));
        AnalyticsEventHandler.getInstance().logEvent(EventType.Recording,
                Attributes.builder()
                        .field(AnalyticsField.RecordingState).value("Failed")
                        .recordingMode(getVideoConfig().getCaptureMode().name())
                        .gameName(mPackageId)
                        .build());
        mListener.onCaptureFailed(errCode);
        stop();
    }

    @Override
    public void onSavingFileComplete(RecorderConfig recorderConfig) {

        LOG.i("Recording saved successfully", new Metric(MetricNS.RECORDING, MetricResult.SUCCESS, "Recording.Saved"));
        // The analytics field is derived from the microphone flag turned into text, and the value
        // carries the game-audio flag.
        Attributes att = Attributes.builder()
                .field(AnalyticsField.fromValue(String.valueOf(recorderConfig.isMicEnabled())))
                .value(String.valueOf(recorderConfig.isGameAudioEnabled()))
                .recordingMode(recorderConfig.getVideoConfig().getCaptureMode().name())
                .gameName(mPackageId)
                .build();

        AnalyticsEventHandler.getInstance().logEvent(EventType.Recording,
                att);

        // Analytics are sent before the database insert and the broadcast.
        handleSavingFileComplete(recorderConfig);
    }

    /**
     * Stores the capture and broadcasts the saved clip.
     */
    private void handleSavingFileComplete(RecorderConfig recorderConfig) {
        // The returned row id becomes the clip's id, so the broadcast clip refers to the stored
        // row.
        Long row = MuseDatabase.get(mContext).captureDao().insert(getCaptureMetadata(recorderConfig));

        // Receivers registered with LocalBroadcastManager for this action get the Clip under the
        // clipModel extra, within the app process only.
        Intent broadcastIntent = new Intent("MOTION_CAPTURE_SAVE_SUCCESS");
        Clip clip = createClipModel(recorderConfig, row);
        broadcastIntent.putExtra("clipModel", clip);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
    }

    public void setListener(MotionCaptureListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    private Clip createClipModel(RecorderConfig recorderConfig, Long row) {

        // Rebuilds the metadata from the same config and attaches the row id returned by the
        // insert.
        CaptureMetadata captureMetadata = getCaptureMetadata(recorderConfig);
        captureMetadata.setId(row);

        return Clip.fromCaptureMetadata(captureMetadata, mContext);
    }

    private CaptureMetadata getCaptureMetadata(RecorderConfig recorderConfig) {

        CaptureMetadata.CaptureMetadataBuilder captureMetadataBuilder =
                CaptureMetadata.builder();

        BasicMetadata.BasicMetadataBuilder metadataBuilder = BasicMetadata.fromRecorderConfig(mPackageId, recorderConfig);
        // The length is cast to long, and the identifier is the clip file's name, which is how
        // files are located again from their rows.
        metadataBuilder.length((long) recorderConfig.getVideoConfig().getLength());
        metadataBuilder.identifier(recorderConfig.getVideoConfig().getClipFile().getName());
        metadataBuilder.filePath(recorderConfig.getVideoConfig().getClipFile().getAbsolutePath());
        captureMetadataBuilder.metadata(metadataBuilder.build());

        return captureMetadataBuilder.build();
    }

    /**
     * Called to start the recorder and again when deciding on the microphone notice, so each call
     * reflects the settings at that moment.
     */
    RecorderConfig getRecorderConfig() {

        RecorderConfig.RecorderConfigBuilder configBuilder = RecorderConfig.builder();

        configBuilder.videoConfig(getVideoConfig());
        configBuilder.audioConfig(AudioConfig.builder().build());
        configBuilder.isFrontCameraEnabled(mSetting.isFrontCameraEnabled());
        // getAudioSetting must not be null here. Any setting other than NO_AUDIO enables the
        // microphone, while game audio is on only for GAME_AUDIO.
        configBuilder.isMicEnabled(!mSetting.getAudioSetting().equals(AudioSetting.NO_AUDIO));
        configBuilder.isGameAudioEnabled(AudioSetting.GAME_AUDIO.equals(mSetting.getAudioSetting()));

        return configBuilder.build();
    }

    private VideoConfig getVideoConfig() {

        // The segment span comes from client configuration rather than from the user's settings.
        long defaultSegmentDuration = ClientConfig.getInstance().getLong(ClientConfigEnum.RECORDING_VIDEO_SEGMENT_LENGTH);


        VideoConfig.VideoConfigBuilder videoConfigBuilder = VideoConfig.builder();
        videoConfigBuilder.desiredSpanSec(defaultSegmentDuration);
        videoConfigBuilder.captureMode(mSetting.getMode());
        // Size and density come from the current display, so the orientation at call time decides
        // width and height.
        videoConfigBuilder.height(DeviceDetailUtil.getHeight());
        videoConfigBuilder.width(DeviceDetailUtil.getWidth());
        // The settings value is multiplied by 1000; for example, 8000 becomes 8000000 for the
        // encoder.
        videoConfigBuilder.bitRate(mSetting.getBps() * 1000);
        videoConfigBuilder.density(DeviceDetailUtil.getDisplayMetrics().densityDpi);
        videoConfigBuilder.frameRate(mSetting.getFps());
        videoConfigBuilder.duration(mSetting.getDuration());
        return videoConfigBuilder.build();
    }

    @Override
    public void mimicOnIconClick() {
        // Forwards the icon event to the listener with the shared package id, so it needs a
        // listener to be set.
        mListener.onIconClicked(mPackageId);
    }

    /**
     * Implemented by the owner of the capture to hear start, finish, pause, failure and icon
     * events.
     */
    public interface MotionCaptureListener {
        void onCaptureStart(long captureTime, String pkg, CaptureMode mode);

        void onCaptureFinish(long captureTime, String pkg, CaptureMode mode);

        void onCapturePause(String pkg, CaptureMode mode);

        void onCaptureFailed(ErrorCode errorCode);

        void onIconClicked(String packageName);
    }
}
