/*
 * Robolectric tests of recall and video capture over a segment database that is rebuilt for each
 * test, a MotionCaptureSetting backed by shared preferences, and a FakeRecorder in place of the
 * device recorder. setUp resets the database singleton by reflection, initializes DeviceDetailUtil
 * with the setting and points MotionCapture at PKG, in that order, before any test reads rows or
 * screen sizes. The fake recorder and the listener overrides append strings to the shared calls
 * list, so each test checks which recorder calls a capture made, and in what order, along with the
 * rows and files that remain.
 */
package com.amazon.muse.gamerecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.errors.exception.ErrorCode;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.SegmentMetadataDao;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.recorder.Recorder;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.utils.DeviceDetailUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentCaptureTest {

    /**
     * Game package written into MotionCapture.mPackageId and used as the package of the segment
     * rows and files the tests create.
     */
    private static final String PKG = "com.game";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by FakeRecorder and by the listener overrides; tests clear it right before the step
     * whose calls they assert.
     */
    private final List<String> calls = new ArrayList<>();
    private MotionCaptureSetting setting;

    @Before
    public void setUp() throws Exception {
        // The database is a process-wide instance; each test gets its own.
        Field instance = MuseDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The old instance is closed before the field is nulled, so the next MuseDatabase.get
        // builds a new database and no rows carry over from an earlier test.
        if (instance.get(null) != null) {
            ((MuseDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
        UserPreferences preferences = new BasicUserPreferences(
                context.getSharedPreferences("prefs", Context.MODE_PRIVATE), new BroadcastManager(context));
        setting = new MotionCaptureSetting(context, preferences, new OverlaySettings(context, preferences));
        DeviceDetailUtil.init(context, setting);
        // A static field, so it is set again on each test before any capture runs.
        MotionCapture.mPackageId = PKG;
    }

    @Test
    public void recallMergesTheNewestSegmentsThatFillTheDurationAndDropsTheRest() throws Exception {
        setting.setDuration(25000);
        SegmentMetadataDao dao = MuseDatabase.get(context).segmentDao();
        // s4 is still being written (-1); s1..s3 fill 30 s, so s0 is no longer needed.
        for (int i = 0; i < 5; i++) {
            // Segment i is created at second i, so s4 is the newest RECALL segment of PKG.
            dao.insert(segment(PKG, CaptureMode.RECALL, "s" + i, i == 4 ? -1 : 10000, i));
        }
        // This VIDEO row of PKG and the RECALL row of another package are both newer than any s
        // segment, at second 9, yet the merge must leave them out: only RECALL rows of PKG count.
        dao.insert(segment(PKG, CaptureMode.VIDEO, "v", 10000, 9));
        dao.insert(segment("com.other", CaptureMode.RECALL, "o", 10000, 9));
        RecallContentCapture capture = new RecallContentCapture(context, setting);

        List<SegmentMetadata> merged = capture.getSegmentsToBeMerged();
        // The list runs oldest to newest. Traced from the newest: s4 is unfinished, then s3, s2
        // and s1 add 10 s each, reaching 30 s, which covers the 25 s duration, so s0 is left out.
        assertEquals(Arrays.asList("s1", "s2", "s3", "s4"), identifiers(merged));

        // After a roll the recorder drops what falls out of the window, rows and files.
        capture.onCleanUpRecords(merged, false);
        // A second query returns the same four segments, so the cleanup removed only s0's row.
        assertEquals(Arrays.asList("s1", "s2", "s3", "s4"),
                identifiers(capture.getSegmentsToBeMerged()));
        assertFalse(segmentFile("s0").exists());
        assertTrue(segmentFile("s1").exists());
        // The other package's row is untouched by the cleanup.
        assertEquals(1, dao.selectByPackageAndMode("com.other", CaptureMode.RECALL).size());
    }

    @Test
    public void theEncoderIsResizedWidthFirst() {
        RecallContentCapture recall = new RecallContentCapture(context, setting);
        recall.recorder = new FakeRecorder();
        recall.onScreenCaptureResult(Activity.RESULT_OK, new Intent());
        // Turns the emulated screen to landscape after the capture was granted, so the new size
        // must reach the encoder on resume.
        RuntimeEnvironment.setQualifiers("+land");
        // The expected call is built after the orientation change from DeviceDetailUtil's current
        // size, and the next assertion makes width the larger side.
        String landscape = "update " + DeviceDetailUtil.getWidth() + "x" + DeviceDetailUtil.getHeight();
        assertTrue(DeviceDetailUtil.getWidth() > DeviceDetailUtil.getHeight());

        // Drops whatever the screen-capture result recorded, leaving only the calls made by
        // resume.
        calls.clear();
        recall.resume(PKG);
        assertEquals(Arrays.asList(landscape, "resume"), calls);

        VideoContentCapture video = new VideoContentCapture(context, setting);
        video.recorder = new FakeRecorder();
        // Video capture is given a listener here; the empty one ignores every callback.
        video.setListener(new NoListener());
        calls.clear();
        // A video capture that starts without a recording in progress makes the same calls as
        // recall's resume: encoder update, then resume.
        video.capture(PKG);
        assertEquals(Arrays.asList(landscape, "resume"), calls);
    }

    @Test
    public void aVideoThatCannotStartIsReportedAndNothingRecords() {
        AnalyticsEventHandler.init(context);
        setting.setMode(CaptureMode.VIDEO);
        VideoContentCapture video = new VideoContentCapture(context, setting);
        video.setListener(new NoListener() {
            @Override
            public void onCaptureFailed(ErrorCode errorCode) {
                calls.add("failed " + errorCode.getErrorCode());
            }
        });
        // no screen capture was granted, so the device's recorder cannot start
        assertEquals(-1, video.capture(PKG));
        assertEquals(Arrays.asList("failed " + RecordingErrorCode.UNKNOWN_ERROR.getErrorCode()), calls);
        assertFalse(setting.isVideoRecording());
        assertFalse(setting.isPartialRecordedPackage(PKG));
    }

    @Test
    public void eachVideoCaptureCountsTheRecordedTimeOnce() {
        setting.setMode(CaptureMode.VIDEO);
        // With a recording marked as running, capture calls the recorder's capture instead of the
        // update and resume seen in the previous test.
        setting.setVideoRecording(true);
        VideoContentCapture video = new VideoContentCapture(context, setting);
        video.recorder = new FakeRecorder();
        // Start is 10000 ms back; FakeRecorder records the length in whole seconds, so "capture
        // 10" holds as long as less than one further second passes before each call.
        video.startTime = System.currentTimeMillis() - 10000;
        video.capture(PKG);
        video.capture(PKG);
        // Both captures report 10 s, so the second does not add the time of the first.
        assertEquals(Arrays.asList("capture 10", "capture 10"), calls);
    }

    /**
     * Same path that segment() created for a RECALL segment of PKG.
     */
    private File segmentFile(String name) {
        return StorageUtil.getFileFromName(context, PKG, CaptureMode.RECALL, "Segments", name);
    }

    /**
     * Creates an empty file at the segment's path so the cleanup has a file to delete; the created
     * date is second seconds after the epoch, and a length of -1 stands for a segment still being
     * written.
     */
    private SegmentMetadata segment(String pkg, CaptureMode mode, String name, long length, int second)
            throws Exception {
        StorageUtil.getFileFromName(context, pkg, mode, "Segments", name).createNewFile();
        BasicMetadata metadata = BasicMetadata.builder().packageId(pkg).captureMode(mode).identifier(name)
                .videoCodec(VideoMIMEType.H_264).audioCodec(AudioMIMEType.AAC).length(length)
                .createdDate(new Date(second * 1000L)).build();
        return SegmentMetadata.builder().metadata(metadata).build();
    }

    /**
     * Keeps the order of the given list, which is what the assertions compare.
     */
    private static List<String> identifiers(List<SegmentMetadata> segments) {
        List<String> names = new ArrayList<>();
        for (SegmentMetadata segment : segments) {
            names.add(segment.getMetadata().getIdentifier());
        }
        return names;
    }

    /**
     * Records each call as a string in calls; resume, stop and capture return 0, and the recorded
     * duration in memory is always 0.
     */
    private final class FakeRecorder implements Recorder {
        @Override
        public int resume() {
            calls.add("resume");
            return 0;
        }

        @Override
        public void start(int resultCode, Intent resultData, RecorderConfig recordingConfig) {
            calls.add("start");
        }

        @Override
        public int stop() {
            calls.add("stop");
            return 0;
        }

        @Override
        public int capture(File file, long length) {
            // Integer division: a length of 10000 to 10999 ms records as "capture 10".
            calls.add("capture " + length / 1000);
            return 0;
        }

        @Override
        public long getRecordedDurationInMemory() {
            return 0;
        }

        @Override
        public void updateVideoEncoder(int width, int height, int displayDPI) {
            calls.add("update " + width + "x" + height);
        }
    }

    /**
     * Ignores every callback; tests that need to see a failure override onCaptureFailed.
     */
    private static class NoListener implements MotionCapture.MotionCaptureListener {
        @Override
        public void onCaptureStart(long captureTime, String pkg, CaptureMode mode) {
        }

        @Override
        public void onCaptureFinish(long captureTime, String pkg, CaptureMode mode) {
        }

        @Override
        public void onCapturePause(String pkg, CaptureMode mode) {
        }

        @Override
        public void onCaptureFailed(ErrorCode errorCode) {
        }

        @Override
        public void onIconClicked(String packageName) {
        }
    }
}
