/*
 * Trims an MP4 to a start and end time, with or without audio. It parses the input file with
 * mp4parser and passes the parsed movie and the trim settings to VideoEditingHelper, which writes
 * the output path.
 */
package com.amazon.muse.videoediting.editor;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.utils.FileUtils;
import com.amazon.muse.videoediting.VideoEditingHelper;
import com.amazon.muse.videoediting.datamodel.TrimActionDataModel;
import com.amazon.muse.videoediting.datamodel.VideoEditActionDataModel;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.IOException;

/**
 * Video trim class that uses mp4parser for trimming to start and end time with option
 * to include audio.
 */
public class VideoTrimmer implements VideoEditor {
    private static final MuseLog logger = Logger.getLogger(VideoTrimmer.class);

    @Override
    public void processVideo(
            String videoInputPath,
            String videoOutputPath,
            VideoEditActionDataModel videoEditActionDataModel
    ) throws IOException {
        // The caller must pass a TrimActionDataModel; any other subtype fails here with
        // ClassCastException before any file is read.
        TrimActionDataModel trimActionDataModel = (TrimActionDataModel) videoEditActionDataModel;

        // The input path goes through FileUtils.removeFileUri before MovieCreator opens it, and a
        // parse failure surfaces as the declared IOException.
        Movie movie = MovieCreator.build(FileUtils.removeFileUri(videoInputPath));

        // Start and end stay in milliseconds as doubles; the audio flag decides whether audio is
        // included in the output.
        VideoEditingHelper.trimUsingMp4Parser(
                movie, videoOutputPath, trimActionDataModel.getStartTimeMs(),
                trimActionDataModel.getEndTimeMs(), trimActionDataModel.isAudioOn());
    }
}
