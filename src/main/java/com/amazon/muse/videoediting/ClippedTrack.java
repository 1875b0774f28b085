package com.amazon.muse.videoediting;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

/**
 * The track cut to the samples [fromSample, toSample): sample numbers are 0-based here, the end is
 * exclusive, and durations, sync samples and composition offsets are cut with the samples.
 */
public class ClippedTrack extends CroppedTrack {
    public ClippedTrack(Track track, long fromSample, long toSample) {
        super(track, fromSample, toSample);
    }
}
