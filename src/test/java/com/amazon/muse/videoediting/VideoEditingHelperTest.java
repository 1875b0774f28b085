package com.amazon.muse.videoediting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoEditingHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The clip has 30 frames of 0.1 s with sync samples at 0, 1 and 2 s.
     */
    @Test
    public void trimWidensToSyncSamplesAndCutsEveryTrackAlike() throws Exception {
        File source = TestMp4.write(folder.newFile("in.mp4"), 30);

        // 1.3 s goes back to 1.0 s, 1.6 s forward to 2.0 s; the frame at 2.0 s is kept.
        Movie clip = trim(source, 1300, 1600, false);
        assertEquals(1, clip.getTracks().size());
        assertFrames(clip.getTracks().get(0), "vide", 10, 11);

        // A start within 1 ms of a sync sample takes that sample; audio is cut as the video is.
        clip = trim(source, 999.5, 1450, true);
        assertEquals(2, clip.getTracks().size());
        for (Track track : clip.getTracks()) {
            assertFrames(track, track.getHandler(), 10, 11);
        }

        // A start before the first sync sample gives 0.
        clip = trim(source, 0, 450, false);
        assertFrames(clip.getTracks().get(0), "vide", 0, 11);
    }

    @Test(expected = IOException.class)
    public void aTrimThatCannotBeWrittenFails() throws Exception {
        File source = TestMp4.write(folder.newFile("in.mp4"), 30);
        // /dev/full takes no byte, as a full disk.
        VideoEditingHelper.trimUsingMp4Parser(MovieCreator.build(source.getPath()), "/dev/full", 0, 1000, true);
    }

    @Test
    public void readingAndJoiningLeaveNoFileOpen() throws Exception {
        String[] paths = {TestMp4.write(folder.newFile("a.mp4"), 30).getPath(),
                TestMp4.write(folder.newFile("b.mp4"), 30).getPath()};
        int open = openFiles();

        assertArrayEquals(new double[] {0, 1, 2}, VideoEditingHelper.fetchTimeOfSyncSamples(paths[0]), 0.0001);
        assertEquals(open, openFiles());

        // The joined movie reads its samples from the inputs until its tracks are closed.
        Movie joined = VideoEditingHelper.concatVideos(paths);
        assertEquals(60, joined.getTracks().get(0).getSamples().size());
        for (Track track : joined.getTracks()) {
            track.close();
        }
        assertEquals(open, openFiles());
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    private Movie trim(File source, double startMs, double endMs, boolean audio) throws Exception {
        String out = folder.newFile().getPath();
        VideoEditingHelper.trimUsingMp4Parser(MovieCreator.build(source.getPath()), out, startMs, endMs, audio);
        return MovieCreator.build(out);
    }

    private static void assertFrames(Track track, String handler, int first, int count) {
        assertEquals(handler, track.getHandler());
        assertEquals(count, track.getSamples().size());
        assertEquals(first, track.getSamples().get(0).asByteBuffer().get(0));
    }
}
