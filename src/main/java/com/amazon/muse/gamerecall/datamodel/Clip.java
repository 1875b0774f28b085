/*
 * Serializable value describing a saved screen-recording clip; Lombok generates a getter for every
 * field and a ClipBuilder from the constructor, and no setters exist. fromCaptureMetadata fills
 * that builder from stored capture metadata, resolves the thumbnail and video files through
 * StorageUtil and turns their paths into file URIs.
 */
package com.amazon.muse.gamerecall.datamodel;

import android.content.Context;

import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.CaptureMetadata;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;

import java.io.IOException;
import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;

@Getter
public class Clip implements Serializable {

    private static final MuseLog logger = Logger.getLogger(Clip.class);


    /**
     * Lombok derives Clip.builder() and the builder's setter names from this constructor's
     * parameter names, so renaming a parameter renames its builder method.
     */
    @Builder
    public Clip(String id, String name, long createTimeStamp, String thumbnailUri, String videoUri, int width, int height, long bitrate, String packageId, long length, boolean hasAudio, boolean micEnabled, String clipSource) {
        this.id = id;
        this.name = name;
        this.createTimeStamp = createTimeStamp;
        this.thumbnailUri = thumbnailUri;
        this.videoUri = videoUri;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.packageId = packageId;
        this.length = length;
        this.hasAudio = hasAudio;
        this.micEnabled = micEnabled;
        this.clipSource = clipSource;
    }

    private String id;
    private String name;
    private long createTimeStamp;
    private String thumbnailUri;
    private String videoUri;
    private int width;
    private int height;
    private long bitrate;
    private String packageId;
    private long length;
    private boolean hasAudio;
    private boolean micEnabled;
    private String clipSource;


    /**
     * Returns null instead of throwing when a file path cannot be resolved, so callers must check
     * for null.
     */
    public static Clip fromCaptureMetadata(CaptureMetadata metadata, Context context) {
        BasicMetadata basicMetadata = metadata.getMetadata();

        Clip clip = null;
        try {
            Clip.ClipBuilder clipBuilder = Clip.builder();
            // The numeric database id becomes a string, for example 42 becomes "42".
            clipBuilder.id(Long.toString(metadata.getId()));
            clipBuilder.name(basicMetadata.getIdentifier());
            clipBuilder.thumbnailUri("file://" + StorageUtil.getFilePathForThumbnail(context, basicMetadata.getPackageId(), basicMetadata.getCaptureMode(), basicMetadata.getIdentifier()).getCanonicalPath());
            // The playable video is looked up under "Output" for the package and capture mode,
            // named by the same identifier.
            clipBuilder.videoUri("file://" + StorageUtil.getFileFromName(context, basicMetadata.getPackageId(), basicMetadata.getCaptureMode(), "Output", basicMetadata.getIdentifier()).getCanonicalPath());
            clipBuilder.width(basicMetadata.getResWidth());
            clipBuilder.height(basicMetadata.getResHeight());
            clipBuilder.bitrate(basicMetadata.getVideoBitrate());
            clipBuilder.packageId(basicMetadata.getPackageId());
            clipBuilder.length(basicMetadata.getLength());
            // hasAudio and micEnabled both come from the same mic flag, so they always agree for
            // clips built here.
            clipBuilder.hasAudio(basicMetadata.isMicEnabled());
            clipBuilder.micEnabled(basicMetadata.isMicEnabled());
            clipBuilder.clipSource(ClipSource.SCREEN_RECORDING.name());
            // The creation date is stored as epoch milliseconds.
            clipBuilder.createTimeStamp(basicMetadata.getCreatedDate().getTime());
            clip = clipBuilder.build();
        } catch (IOException e) {
            Metric metric = new Metric(MetricNS.YOUR_CLIPS, MetricResult.ERROR, "GameRecall.GetClipModel");
            logger.e("unable to parse name for the video file = " + basicMetadata.getIdentifier(), e, metric);
        }
        return clip;
    }
}
