package com.amazon.muse.videoediting;

import com.amazon.muse.gamerecall.db.model.SegmentMetadata;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.logging.TimerInfo;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.FileUtils;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.google.android.gms.common.util.CollectionUtils;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class VideoEditingHelper {
    private static final MuseLog logger = Logger.getLogger(VideoEditingHelper.class);

    private VideoEditingHelper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Appends the inputs in array order into at most one audio track and one video track. An empty
     * array yields a movie with no tracks.
     */
    public static Movie concatVideos(String[] mp4InputFilePaths) throws IOException {
        List<Movie> inputMovies = new ArrayList<>();

        // Add movies to the list of videos to stitch
        for (String segmentPath : mp4InputFilePaths) {

            segmentPath = FileUtils.removeFileUri(segmentPath);

            // Files without a movie box are skipped instead of failing the build, so they add
            // nothing to the output.
            IsoFile isoFile = new IsoFile(new FileDataSourceImpl(new File(segmentPath)));
            if (isoFile.getMovieBox() != null) {
                inputMovies.add(MovieCreator.build(segmentPath));
            }
            isoFile.close();
        }

        // Concat the segments
        List<Track> videoTracks = new LinkedList<Track>();
        List<Track> audioTracks = new LinkedList<Track>();
        for (Movie m : inputMovies) {
            for (Track t : m.getTracks()) {
                if (isAudioTrack(t)) {
                    audioTracks.add(t);
                }
                if (isVideoTrack(t)) {
                    videoTracks.add(t);
                }
            }
        }

        // Create a output movie builder and add the concatenated tracks to the builder
        Movie outputMovie = new Movie();
        // The audio track is added before the video track, so track order in the output is fixed
        // whatever the input order.
        if (!CollectionUtils.isEmpty(audioTracks)) {
            outputMovie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (!CollectionUtils.isEmpty(videoTracks)) {
            outputMovie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }

        // Return the output
        return outputMovie;
    }

    /**
     * Uses only the first track that has sync samples. Throws if no track in the file has any.
     */
    public static double[] fetchTimeOfSyncSamples(final String filePath) throws IOException, IllegalArgumentException {
        try (FileDataSourceImpl dataSource = new FileDataSourceImpl(FileUtils.newFile(filePath))) {
            Movie m = MovieCreator.build(dataSource);
            for (Track t : m.getTracks()) {
                if (t.getSyncSamples() != null && t.getSyncSamples().length > 0) {
                    return fetchTimeOfSyncSamples(t);
                }
            }
        }
        throw new IllegalArgumentException("No sync samples to fetch in the track");
    }

    /**
     * Returns one time in seconds per sync sample, in the same order as getSyncSamples(). The
     * binary search relies on that array being sorted ascending. Example: with a timescale of
     * 90000 and every duration 3000, sample 31 starts at 30 × 3000 / 90000 = 1.0 s.
     */
    public static double[] fetchTimeOfSyncSamples(final Track track) throws IllegalArgumentException {
        double[] result;
        if (null != track.getSyncSamples() && track.getSyncSamples().length > 0) {
            long currentSample = 0;
            double currentTime = 0;
            result = new double[track.getSyncSamples().length];
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];

                if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                    // samples always start with 1 but we start with zero therefore +1
                    result[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
                }
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
        } else {
            throw new IllegalArgumentException("No sync samples to fetch in the track");
        }
        return result;
    }

    public static boolean isAudioTrack(Track track) {
        // "soun" and "vide" are the MP4 handler types for audio and video tracks.
        return track.getHandler().equals("soun");
    }

    public static boolean isVideoTrack(Track track) {
        return track.getHandler().equals("vide");
    }

    /**
     * Using Mp4Parser to trim the input video to startTime and endTime
     *
     * @param movie          the movie to trim
     * @param outputFilePath where the trimmed movie is written
     * @param startTimeMs    start of the trim in milliseconds
     * @param endTimeMs      end of the trim in milliseconds
     * @param copyAudio      (whether or not to copy audio tracks from original movie)
     * @return the absolute path of the output file
     */
    public static String trimUsingMp4Parser(Movie movie, String outputFilePath, double startTimeMs, double endTimeMs, boolean copyAudio)
            throws IOException {
        TimerInfo start = logger.time_release("TrimUsingMp4Parser");
        logger.d("Using Mp4Parser to trim input video for startTimeMs: " + startTimeMs + " and endTimeMs: " + endTimeMs);
        final File destination = FileUtils.newFile(outputFilePath);

        // The movie passed in is changed in place: its tracks are replaced by clipped copies.
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());
        // remove all tracks we will create new tracks from the old

        double startTime = startTimeMs / 1000;
        double endTime = endTimeMs / 1000;
        // convert both times into seconds

        boolean correctedSyncTimes = false;
        // fix the video times to the nearest sync samples times
        for (Track track : tracks) {
            // only a track with sync samples is used to correct the times
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                // Both times are snapped against a single track, so a second track with sync
                // samples is rejected rather than choosing between the two.
                if (correctedSyncTimes)
                // Could not resolve which is the correct sync sample to trim the video to.
                {
                    Metric m = new Metric(MetricNS.VIDEO_EDIT, MetricResult.ERROR_WTF, "VideoEdit.TrimmingUsingMp4Parser");
                    RuntimeException e = new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    logger.e("The startTime has already been corrected by another track with SyncSample. Not Supported.", e, m);
                    throw e;
                }

                // The start moves back and the end moves forward to sync samples, so the clip can
                // only grow and starts on a sync sample.
                startTime = correctTimeToSyncSample(track, startTime, false);
                endTime = correctTimeToSyncSample(track, endTime, true);
                correctedSyncTimes = true;
            }
        }

        // The metric name holds the shift in milliseconds, rounded up to a hundred, so metric
        // names stay in a small set of buckets.
        Metric startTimeMetric = new Metric(MetricNS.VIDEO_EDIT, MetricResult.SUCCESS, "VideoEdit.TrimmingUsingMp4Parser.NewStartTime."
                + roundUpToNearestHundred(startTimeMs / 1000, startTime));
        logger.i("new start time with sync sample in seconds: " + startTime, startTimeMetric);
        Metric endTimeMetric = new Metric(MetricNS.VIDEO_EDIT, MetricResult.SUCCESS, "VideoEdit.TrimmingUsingMp4Parser.NewEndTime."
                + roundUpToNearestHundred(endTimeMs / 1000, endTime));
        logger.i("new end time with sync sample in seconds: " + endTime, endTimeMetric);

        for (Track track : tracks) {

            long currentSample = 0;
            double currentTime = 0.0;
            double lastTime = -1.0;
            long startSample = -1;
            long endSample = -1;

            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];

                // currentTime > lastTime skips samples that have zero duration, so the first of
                // several samples at the same time is kept.
                if (currentTime > lastTime && currentTime <= startTime) {
                    // current sample is still before the new starttime
                    startSample = currentSample;
                }
                // The 1 ms tolerance keeps a sample that starts at the snapped end time despite
                // floating point drift.
                if (currentTime > lastTime && currentTime <= (endTime + 0.001)) {
                    // current sample is still before the new endtime, with a small tolerance
                    endSample = currentSample;
                }


                lastTime = currentTime;
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            // Makes endSample exclusive, so the sample at the end time is included in the clip.
            endSample++;

            // audio tracks are copied only when copyAudio is set
            if (copyAudio || isVideoTrack(track)) {
                movie.addTrack(new AppendTrack(new ClippedTrack(track, startSample, endSample)));
            }

        }


        Container out = new DefaultMp4Builder().build(movie);


        // The file is overwritten if it already exists.
        if (!destination.exists()) {
            destination.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(destination);
        WritableByteChannel fc = fos.getChannel();

        Metric metric = new Metric(MetricNS.VIDEO_EDIT, MetricResult.ERROR, "VideoEdit.TrimmingUsingMp4Parser");
        // Write failures are logged with an error metric and thrown as an IOException, so no path
        // is returned for a partial file.
        try {
            out.writeContainer(fc);
        } catch (IndexOutOfBoundsException e) {
            logger.e("MP4Parser threw exception when writing to container", e, metric);
            throw new IOException(e);
        } catch (IOException e) {
            logger.e("MP4Parser threw exception when writing to container", e, metric);
            throw e;
        } finally {
            fc.close();
            fos.close();
        }
        logger.time_log(start, "finished video trimming using Mp4Parser", new Metric(MetricNS.VIDEO_EDIT, MetricResult.SUCCESS, "VideoEdit.TrimmingUsingMp4Parser"));

        return destination.getAbsolutePath();
    }

    /** Reads {@code getMetadata()} of each {@code SegmentMetadata} to return the total video length
     *
     * @param segments - List of segments to be put together
     * @return total video length
     */
    public static long getActualVideoLength(List<SegmentMetadata> segments) {
        // An empty list gives 0.
        long actualVideoLength = 0;
        for (SegmentMetadata segmentMetadata : segments) {
            actualVideoLength += segmentMetadata.getMetadata().getLength();
        }
        return actualVideoLength;
    }

    /**
     * Corrects time to the nearest sync sample going backward, or forward when inclusive is set.
     *
     * @param track     a track with sync samples
     * @param time      the time in seconds to correct
     * @param inclusive whether to take the first sync sample after time instead of the one before
     * @return the corrected time in seconds
     */
    private static double correctTimeToSyncSample(Track track, double time, boolean inclusive) {
        // Example with sync samples at 0, 2 and 4 s. A time of 3 gives 2 going backward and 4 with
        // inclusive. A time of 5 gives 4 either way. A time of 2.0005 gives 2, since it is within
        // 1 ms.
        double[] timeOfSyncSamples = fetchTimeOfSyncSamples(track);
        double timeOfPreviousSyncSample = 0.0;
        double closerToSyncSampleThreshold = 0.001; // In seconds

        for (double timeOfSyncSample : timeOfSyncSamples) {

            // takes first sync sample that is close to time

            if (Math.abs(timeOfSyncSample - time) < closerToSyncSampleThreshold) {

                logger.i("Found close to sync sample at: " + timeOfSyncSample + " for: " + time);

                return timeOfSyncSample;

            }

            // takes first sync sample after time, or the one before it

            if (timeOfSyncSample > time) {
                if (inclusive) {
                    return timeOfSyncSample;
                }
                // Returns 0.0 when time comes before the first sync sample.
                return timeOfPreviousSyncSample;
            }


            // keeps the last syncSample time that is smaller than time

            timeOfPreviousSyncSample = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * Takes the absolute difference of two times in seconds and gives it in milliseconds, rounded
     * up to a multiple of 100. Examples: 0.05 s gives 100, 0.12 s gives 200, and 0 gives 0.
     */
    private static long roundUpToNearestHundred(double a, double b) {
        return ((Math.round(Math.abs(a - b) * 1000) + 99) / 100) * 100;
    }
}
