/*
 * Builds a two-track movie in memory and serialises it with DefaultMp4Builder into the given file.
 * Each SampleTrack makes its samples, durations and sync list on demand from the frame count
 * alone, and the builder pulls them through the AbstractTrack overrides during build. Every
 * sample's first byte is its frame index, so a reader can tell which frame a cut clip starts on.
 */
package com.amazon.muse.videoediting;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes small MP4 files with isoparser for the trim tests: a video track of 10 frames a second
 * whose every tenth frame is a sync sample, and an audio track of the same length.
 */
public final class TestMp4 {
    public static final int TIMESCALE = 90000;
    /**
     * At TIMESCALE ticks a second this is 0.1 s a frame, so 30 frames make a 3 s clip.
     */
    public static final int FRAME_DURATION = 9000;

    private TestMp4() {
    }

    /**
     * Both tracks get the same number of samples, and the file is returned so a caller can go
     * straight on to getPath.
     */
    public static File write(File file, int frames) throws IOException {
        Movie movie = new Movie();
        movie.addTrack(new SampleTrack("vide", frames));
        movie.addTrack(new SampleTrack("soun", frames));
        Container container = new DefaultMp4Builder().build(movie);
        // The stream, and with it the channel, is closed once the container is written, even if
        // writing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            container.writeContainer(out.getChannel());
        }
        return file;
    }

    private static final class SampleTrack extends AbstractTrack {
        private final String handler;
        private final int frames;
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox sampleDescriptionBox = new SampleDescriptionBox();

        SampleTrack(String handler, int frames) {
            super(handler);
            this.handler = handler;
            this.frames = frames;
            metaData.setTimescale(TIMESCALE);
            // Any handler other than "vide" gets an audio sample entry.
            if ("vide".equals(handler)) {
                VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
                entry.setWidth(64);
                entry.setHeight(64);
                metaData.setWidth(64);
                metaData.setHeight(64);
                sampleDescriptionBox.addBox(entry);
            } else {
                AudioSampleEntry entry = new AudioSampleEntry(AudioSampleEntry.TYPE3);
                entry.setChannelCount(1);
                // The audio sample rate is set to the same 90000 as the track timescale.
                entry.setSampleRate(TIMESCALE);
                entry.setSampleSize(16);
                sampleDescriptionBox.addBox(entry);
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return sampleDescriptionBox;
        }

        @Override
        public long[] getSampleDurations() {
            // Every sample has the same length, so sample n starts at n * 0.1 s.
            long[] durations = new long[frames];
            Arrays.fill(durations, FRAME_DURATION);
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            if (!"vide".equals(handler)) {
                // Only the video track reports sync samples; audio gives null instead of a list.
                return null;
            }
            // Sample numbers here are 1-based and the count is frames / 10 rounded up: for 30
            // frames this gives 1, 11 and 21, the frames at 0, 1 and 2 s, and for 25 frames it
            // gives the same three.
            long[] sync = new long[(frames + 9) / 10];
            for (int i = 0; i < sync.length; i++) {
                sync[i] = i * 10 + 1;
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
            List<Sample> samples = new ArrayList<>();
            for (int i = 0; i < frames; i++) {
                // The (byte) cast wraps indexes above 127, so frame numbers read back are only
                // distinct for the first 128 frames.
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[] {(byte) i, 1, 2, 3})));
            }
            return samples;
        }

        /**
         * Nothing to release, as every sample is built in memory.
         */
        @Override
        public void close() {
        }
    }
}
