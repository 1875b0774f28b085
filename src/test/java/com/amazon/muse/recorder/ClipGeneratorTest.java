/*
 * Tests how clips are built from recorded segments. writeSegment stores small MP4 segments made of
 * NumberedTrack samples, where each sample holds a running number. listen installs a static
 * MotionCaptureCallback that hands those segments to ClipGenerator and logs its callbacks into
 * events. The numbers keep counting across segments, so reading back the joined clip shows where
 * it starts and that no sample is missing or out of order. ShadowStatFs fixes the free storage
 * reported for the data directory. Further tests cover the storage check, that thumbnails leave no
 * file descriptor open, and the stored-length cap per capture mode.
 */
package com.amazon.muse.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCaptureCallback;
import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.config.VideoConfig;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClipGeneratorTest {

    /**
     * Package id used both for the segment file paths and by the clip generator.
     */
    private static final String PKG = "com.game";
    /** Samples last 125 ms (8 per second) and every eighth video sample is a key frame. */
    private static final int SAMPLES_PER_SECOND = 8;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback calls logged as short strings and compared as a whole, so an extra or reordered
     * callback fails the test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Config received by onSavingFileComplete. It stays null if saving never finishes.
     */
    private RecorderConfig saved;

    @After
    public void tearDown() {
        // The callback is static, so it is cleared to keep one test's listener from receiving
        // another test's calls.
        MotionCaptureCallback.setCallback(null);
    }

    @Test
    public void recallJoinsTheSegmentsAndKeepsTheLastDuration() throws Exception {
        // Registers 1,000,000 blocks, all of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        // Three segments of 3 s, oldest first, with samples numbered 0..71 across them.
        List<SegmentMetadata> segments = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // First sample numbers are 0, 24 and 48, since each segment holds 3 × 8 = 24 samples.
            segments.add(writeSegment("segment" + i + ".mp4", i * 3 * SAMPLES_PER_SECOND));
        }
        listen(segments);
        File output = new File(context.getCacheDir(), "clip.mp4");
        // The shadow retriever has no real decoder, so the duration read back for the clip path is
        // registered here as 4000 ms.
        ShadowMediaMetadataRetriever.addMetadata(output.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        RecorderConfig config = config(CaptureMode.RECALL, 4000);
        new ClipGenerator("test", context, PKG, config).saveVideo(new RecorderImpl.CaptureData(4000, output));

        // 9 s recorded and 4 s wanted: the clip starts at the key frame of 5 s, in the second
        // segment, and runs on in order into the third.
        Movie clip = MovieCreator.build(output.getAbsolutePath());
        assertEquals(2, clip.getTracks().size());
        for (Track track : clip.getTracks()) {
            List<Sample> samples = track.getSamples();
            // 5 s at 8 samples per second is sample 40. Segment 1 holds samples 24..47 with key
            // frames at 24, 32 and 40, so 40 is the key frame at 5 s. The audio track starts at
            // the same number.
            assertEquals(5 * SAMPLES_PER_SECOND, number(samples.get(0)));
            for (int i = 1; i < samples.size(); i++) {
                // Each sample is one more than the one before, so nothing is dropped or repeated
                // where segments meet.
                assertEquals(number(samples.get(0)) + i, number(samples.get(i)));
            }
            // Sample 48 is the first of the third segment, so the clip reaches into it.
            assertTrue(number(samples.get(samples.size() - 1)) >= 6 * SAMPLES_PER_SECOND);
        }
        // The segments are handed to cleanup with isAll false before saving is reported.
        // onCleanUpRecords also checks that the ids are exactly the segments.
        assertEquals(Arrays.asList("cleanup false", "saved"), events);
        // The cast selects the long overload of assertEquals.
        assertEquals(4000, (long) saved.getVideoConfig().getLength());
        assertEquals(output.getAbsoluteFile(), saved.getVideoConfig().getClipFile());
        assertTrue(saved.isMicEnabled());
    }

    @Test
    public void fullStorageReportsAMemoryErrorAndKeepsTheSegments() throws Exception {
        // 100 blocks, none of them free or available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        listen(Arrays.asList(writeSegment("segment.mp4", 0)));
        File output = new File(context.getCacheDir(), "full.mp4");

        new ClipGenerator("test", context, PKG, config(CaptureMode.RECALL, 4000))
                .saveVideo(new RecorderImpl.CaptureData(4000, output));

        // Only the error arrives. No cleanup is reported, so the segment stays.
        assertEquals(Arrays.asList("error " + RecordingErrorCode.MEMORY_ERROR), events);
        assertFalse(output.exists());
        assertNull(saved);
    }

    @Test
    public void enoughMemoryMeansFreeStorageAboveTheBuffer() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        assertTrue(DeviceDetailUtil.hasEnoughMemoryForRecording());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        assertFalse(DeviceDetailUtil.hasEnoughMemoryForRecording());
    }

    @Test
    public void thumbnailsLeaveNoFileOpen() throws Exception {
        writeSegment("thumb.mp4", 0);
        File video = StorageUtil.getFileFromName(context, PKG, CaptureMode.RECALL, "Segments", "thumb.mp4");
        // /proc/self/fd holds one entry per file descriptor this process has open.
        int open = new File("/proc/self/fd").list().length;
        // Three calls, so a leak of even one descriptor per call changes the count.
        for (int i = 0; i < 3; i++) {
            ThumbnailUtility.saveThumbnail(video, config(CaptureMode.RECALL, 4000), context, PKG);
        }
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void storedLengthIsCappedOnlyInRecall() {
        // In RECALL the length 45000.7 is capped to the configured 30000. In VIDEO it comes back
        // as 45000, which shows the fraction is cut off rather than rounded up.
        assertEquals(30000, new ClipGenerator("test", context, PKG, config(CaptureMode.RECALL, 30000)).getStoredLength(45000.7));
        assertEquals(45000, new ClipGenerator("test", context, PKG, config(CaptureMode.VIDEO, 30000)).getStoredLength(45000.7));
    }

    /**
     * 320×240, with the frame rate set to SAMPLES_PER_SECOND to match the segments, and the mic
     * on.
     */
    private RecorderConfig config(CaptureMode mode, long duration) {
        return RecorderConfig.builder()
                .videoConfig(VideoConfig.builder().width(320).height(240).frameRate(SAMPLES_PER_SECOND)
                        .duration(duration).captureMode(mode).build())
                .isMicEnabled(true)
                .build();
    }

    private void listen(List<SegmentMetadata> segments) {
        // getSegmentsToBeMerged returns the given list. The processing and icon callbacks are
        // ignored.
        MotionCaptureCallback.setCallback(new MotionCaptureCallback.Callback() {
            @Override
            public void onSavingFileComplete(RecorderConfig recorderConfig) {
                saved = recorderConfig;
                events.add("saved");
            }

            @Override
            public void onError(RecordingErrorCode errCode) {
                events.add("error " + errCode);
            }

            @Override
            public void onSavingFileProcessing(long totalTime) {
            }

            @Override
            public void onCleanUpRecords(List<SegmentMetadata> ids, boolean isAll) {
                assertEquals(segments, ids);
                events.add("cleanup " + isAll);
            }

            @Override
            public List<SegmentMetadata> getSegmentsToBeMerged() {
                return segments;
            }

            @Override
            public void mimicOnIconClick() {
            }
        });
    }

    /** Writes a 3 s segment where the recorder keeps it, with a video and an audio track. */
    private SegmentMetadata writeSegment(String name, int firstSample) throws Exception {
        Movie movie = new Movie();
        movie.addTrack(new NumberedTrack("vide", firstSample));
        movie.addTrack(new NumberedTrack("soun", firstSample));
        // The path StorageUtil gives RECALL segments of PKG under "Segments".
        // thumbnailsLeaveNoFileOpen looks up the same path.
        File file = StorageUtil.getFileFromName(context, PKG, CaptureMode.RECALL, "Segments", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The stream is closed by try-with-resources once the built container has been written
            // through its channel.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // A length of 3000 ms matches 24 samples of 125 ms.
        BasicMetadata metadata = BasicMetadata.builder().packageId(PKG).captureMode(CaptureMode.RECALL)
                .identifier(name).length(3000).micEnabled(true).createdDate(new Date()).build();
        return SegmentMetadata.builder().metadata(metadata).build();
    }

    private static int number(Sample sample) {
        // Reads the int at offset 0, where NumberedTrack wrote the sample's number.
        return sample.asByteBuffer().getInt(0);
    }

    /** 3 s of samples, each holding its number. */
    private static final class NumberedTrack extends AbstractTrack {
        private final String handler;
        private final List<Sample> samples = new ArrayList<>();
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        NumberedTrack(String handler, int firstSample) {
            super(handler);
            this.handler = handler;
            for (int i = 0; i < 3 * SAMPLES_PER_SECOND; i++) {
                // rewind sets the position back to 0 so the whole 4-byte number is read. The cast
                // is needed because rewind is declared to return Buffer.
                samples.add(new SampleImpl((ByteBuffer) ByteBuffer.allocate(4).putInt(firstSample + i).rewind()));
            }
            // A timescale of 1000 makes each duration unit one millisecond.
            metaData.setTimescale(1000);
            metaData.setLanguage("eng");
            if ("vide".equals(handler)) {
                VisualSampleEntry entry = new VisualSampleEntry("avc1");
                entry.setWidth(320);
                entry.setHeight(240);
                description.addBox(entry);
            } else {
                AudioSampleEntry entry = new AudioSampleEntry("mp4a");
                entry.setChannelCount(1);
                entry.setSampleRate(44100);
                entry.setSampleSize(16);
                description.addBox(entry);
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            long[] durations = new long[samples.size()];
            // 1000 / 8 = 125 units, that is 125 ms per sample.
            Arrays.fill(durations, 1000 / SAMPLES_PER_SECOND);
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            // Only the video track has a sync table. Audio returns none.
            if (!"vide".equals(handler)) {
                return null;
            }
            // 24 / 8 = 3 entries. The values 1, 9 and 17 are 1-based sample numbers, as in an MP4
            // sync table, and mark samples 0, 8 and 16: one key frame per second.
            long[] sync = new long[samples.size() / SAMPLES_PER_SECOND];
            for (int i = 0; i < sync.length; i++) {
                sync[i] = i * SAMPLES_PER_SECOND + 1;
            }
            return sync;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        /**
         * Nothing to release, since the samples are held in memory.
         */
        @Override
        public void close() {
        }
    }
}
