/*
 * Builds the final clip on its own HandlerThread: it takes the segment list from
 * MotionCaptureCallback, joins those segment files into one Movie, and trims that movie into the
 * output file, keeping only the last configured duration in RECALL mode. After trimming it writes
 * a thumbnail, fills the shared RecorderConfig with length, file and audio flags, reports
 * completion, and checks the written file's duration. Storage is checked before merging and around
 * trimming. A low-storage or SecurityException failure is thrown as RecordingException and turned
 * into a callback error in saveVideo, while IOExceptions are reported where they occur.
 */
package com.amazon.muse.recorder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.HandlerThread;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCaptureCallback;
import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.recorder.exception.RecordingException;
import com.amazon.muse.recorder.handlers.ClipGeneratorHandler;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.amazon.muse.videoediting.VideoEditingHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.googlecode.mp4parser.authoring.Movie;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class ClipGenerator extends HandlerThread {

    private static final MuseLog LOG = Logger.getLogger(ClipGenerator.class);
    /**
     * Rounds to at most three decimal places with no grouping separator; it is static, so every
     * instance shares this one formatter.
     */
    private static DecimalFormat milliSecondsFormatter = new DecimalFormat("#.###");

    /**
     * Set in onLooperPrepared on this thread's looper, so it stays null from construction until
     * the thread has started and prepared its looper.
     */
    private ClipGeneratorHandler clipGeneratorHandler;

    private final Context mContext;
    private RecorderConfig recorderConfig;
    private String mPackageId;

    ClipGenerator(final String name, final Context context, final String packageId,
                  final RecorderConfig recorderConfig) {
        super(name);
        mContext = context;
        mPackageId = packageId;
        this.recorderConfig = recorderConfig;
    }

    @Override
    public void onLooperPrepared() {
        this.clipGeneratorHandler = new ClipGeneratorHandler(getLooper(), this);
    }

    public ClipGeneratorHandler getHandler() {
        return clipGeneratorHandler;
    }

    /**
     * Returns without work when there is no capture data or output file. Only MEMORY_ERROR and
     * STORAGE_PERMISSION_ERROR codes from mergeVideos or trimVideo are passed to the callback; any
     * other code ends here without a callback.
     */
    public void saveVideo(RecorderImpl.CaptureData captureData) {
        if (captureData == null || captureData.mOutputFile == null)
            return;

        try {
            mergeVideos(captureData.mOutputFile.getAbsoluteFile());
        } catch (RecordingException e) {
            switch (e.getErrorCode()) {
                case MEMORY_ERROR: {
                    MotionCaptureCallback.get().onError(RecordingErrorCode.MEMORY_ERROR);
                    break;
                }
                case STORAGE_PERMISSION_ERROR: {
                    MotionCaptureCallback.get().onError(
                            RecordingErrorCode.STORAGE_PERMISSION_ERROR);
                }
            }
        }
    }

    public void shutdown() {
        // quitSafely lets messages that are already due run before the looper stops.
        getLooper().quitSafely();
    }

    /**
     * VIDEO mode keeps the full length, RECALL clamps to the configured duration, and any other
     * mode yields 0. Example: actual 45000 with duration 30000 stores 45000 in VIDEO and 30000 in
     * RECALL. The fraction is truncated by the long cast.
     */
    public long getStoredLength(double actualVideoLength) {
        double desiredLength = recorderConfig.getVideoConfig().getDuration();
        double storedLength = 0.0;
        switch (recorderConfig.getVideoConfig().getCaptureMode()) {
            case VIDEO:
                storedLength = actualVideoLength;
                break;
            case RECALL:
                storedLength = Math.min(actualVideoLength, desiredLength);
                break;
        }
        return (long) storedLength;

    }

    private void mergeVideos(File outputFile) throws RecordingException {
        List<SegmentMetadata> recordsToBeMerged =
                MotionCaptureCallback.get().getSegmentsToBeMerged();

        boolean micEnabled = false;
        boolean gameAudioEnabled = false;
        // Audio flags are OR-ed across every segment, so a single segment with the flag set marks
        // the whole clip.
        for (SegmentMetadata metadata : recordsToBeMerged) {
            micEnabled |= metadata.getMetadata().isMicEnabled();
            gameAudioEnabled |= metadata.getMetadata().isMicEnabled();
        }

        String[] pathsForSegementsToBeMerged = getPathsForSegementsToBeMerged(recordsToBeMerged);
        // The expected length comes from the segment metadata, not from the merged movie, and
        // later drives the recall start time and the duration check.
        long actualLength = VideoEditingHelper.getActualVideoLength(recordsToBeMerged);
        try {
            validateForEnoughStorageOnDevice();
            Movie movie = VideoEditingHelper.concatVideos(pathsForSegementsToBeMerged);
            LOG.d("mergeVideos Success!!!");

            // Records are cleaned up with false right after concatenation and before trimVideo
            // runs, so this happens even if trimming later fails.
            MotionCaptureCallback.get().onCleanUpRecords(recordsToBeMerged, false);
            LOG.d("cleanup complete!!!");

            trimVideo(movie, outputFile, actualLength, micEnabled, gameAudioEnabled);
        } catch (SecurityException e) {
            // A storage permission failure goes up as RecordingException so saveVideo can report
            // it.
            throw new RecordingException(RecordingErrorCode.STORAGE_PERMISSION_ERROR);
        } catch (IOException e) {
            // On an IOException from concatenation, records are cleaned up with true instead, and
            // the failure is logged and reported; no trim is attempted.
            MotionCaptureCallback.get().onCleanUpRecords(recordsToBeMerged, true);
            LOG.e(e.getMessage(), new Metric(MetricNS.RECORDING, MetricResult.ERROR,
                    "Recording.MergeSegments"));
            MotionCaptureCallback.get().onError(RecordingErrorCode.MERGE_SEGEMENT_ERROR);
        }
    }

    private void trimVideo(Movie movie, File outputFile, double actualLength, boolean micEnabled,
                           boolean gameAudioEnabled) throws RecordingException {
        // A movie without tracks is only logged; no output file, thumbnail or completion callback
        // is produced.
        if (CollectionUtils.isEmpty(movie.getTracks())) {
            LOG.w("No tracks available for trimming !!!",
                    new Metric(MetricNS.RECORDING, MetricResult.ATTEMPT, "Recording.TrimVideo"));
            return;
        }

        // The length is a whole number widened from a long, so rounding leaves it unchanged, e.g.
        // 45000 stays 45000.0.
        double formattedLength = Double.parseDouble(milliSecondsFormatter.format(actualLength));
        double startTime = 0;
        // Outside RECALL mode trimming starts at 0 and keeps the entire merged length.
        if (CaptureMode.RECALL.equals(recorderConfig.getVideoConfig().getCaptureMode()))
            startTime = getStartTimeForRecall(formattedLength);
        try {
            // Storage is checked before the trim and again after it, so a trim that exhausts space
            // stops before the thumbnail and completion steps.
            validateForEnoughStorageOnDevice();
            VideoEditingHelper.trimUsingMp4Parser(movie, outputFile.getAbsolutePath(), startTime,
                    formattedLength, micEnabled || gameAudioEnabled);
            validateForEnoughStorageOnDevice();

            ThumbnailUtility.saveThumbnail(outputFile, recorderConfig, mContext, mPackageId);
            populateRecorderConfig(outputFile, actualLength, recorderConfig, micEnabled,
                    gameAudioEnabled);
            MotionCaptureCallback.get().onSavingFileComplete(recorderConfig);

            // Reads the written file's duration in milliseconds to compare it with the expected
            // length.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(outputFile.getAbsolutePath());

            long length = Long.parseLong(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION));
            // A failure while releasing the retriever is ignored so it cannot abort the check.
            try { retriever.release(); } catch (IOException ignored) { }
            // A difference above 3000 ms is only logged as a possible corruption; the clip has
            // already been reported complete.
            if (Math.abs(length - actualLength) > 3000) {
                LOG.e("The generated video might be corrupted !!!",
                        new Metric(MetricNS.RECORDING, MetricResult.ERROR,
                                "Recording.CorruptedVideo"));
            }
        } catch (SecurityException e) {
            throw new RecordingException(RecordingErrorCode.STORAGE_PERMISSION_ERROR);
        } catch (IOException e) {
            LOG.e("unable to trim video", new Metric(MetricNS.RECORDING, MetricResult.ERROR,
                    "Recording.TrimVideo"));
            MotionCaptureCallback.get().onError(RecordingErrorCode.TRIM_VIDEO_ERROR);
        }
    }

    private String[] getPathsForSegementsToBeMerged(List<SegmentMetadata> recordsToBeMerged) {
        // The array matches the list's size and order; a segment whose file is missing leaves a
        // null at its index.
        String[] array = new String[recordsToBeMerged.size()];

        for (int i = 0; i < recordsToBeMerged.size(); i++) {
            File file = StorageUtil.getFileFromName(mContext, mPackageId,
                    recorderConfig.getVideoConfig().getCaptureMode(),
                    "Segments", recordsToBeMerged.get(i).getMetadata()
                            .getIdentifier());
            if (file.exists())
                array[i] = file.getAbsolutePath();
        }

        return array;
    }

    /**
     * Skips to the tail only when the merge exceeds the duration plus the buffer. Example:
     * duration 30000 and actual 45000 give a start of 15000 if 45000 is above 30000 plus the
     * buffer, otherwise 0 and the whole merge is kept.
     */
    private double getStartTimeForRecall(double actualLength) {
        double trimLength = recorderConfig.getVideoConfig().getDuration();
        return actualLength > trimLength + RecorderConfig.VIDEO_BUFFER_LENGTH ?
                actualLength - trimLength : 0;
    }

    /**
     * Mutates the same RecorderConfig instance that is then handed to onSavingFileComplete.
     */
    private void populateRecorderConfig(File outputFile, double actualLength,
                                        RecorderConfig recorderConfig, boolean micEnabled,
                                        boolean gameAudioEnabled) {
        recorderConfig.getVideoConfig().setLength(getStoredLength(actualLength));
        recorderConfig.getVideoConfig().setClipFile(outputFile);
        recorderConfig.setMicEnabled(micEnabled);
        recorderConfig.setGameAudioEnabled(gameAudioEnabled);
    }

    private void validateForEnoughStorageOnDevice() throws RecordingException {
        // Low device storage aborts the current step with MEMORY_ERROR.
        if (!DeviceDetailUtil.hasEnoughMemoryForRecording()) {
            throw new RecordingException(RecordingErrorCode.MEMORY_ERROR);
        }
    }
}
