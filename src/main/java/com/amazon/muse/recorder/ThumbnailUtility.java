/*
 * Saves a JPEG thumbnail for a recorded video. It grabs a frame near the start with
 * MediaMetadataRetriever, scales it to the configured video width and height, and writes it to the
 * file StorageUtil picks for the user, capture mode and video name. Every failure is logged with a
 * GAME_RECALL error metric instead of thrown, so callers get no result or exception either way.
 */
package com.amazon.muse.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.config.RecorderConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class ThumbnailUtility {
  private static final MuseLog LOG = Logger.getLogger(ThumbnailUtility.class);

  private ThumbnailUtility() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  public static void saveThumbnail(File video, RecorderConfig recorderConfig, Context context, String userId)
  {
    Metric metricData;
    Bitmap thumb = null;
    try {
      // If resolving the canonical path throws, thumb stays null and the method writes nothing.
      thumb = getThumbnail(video.getCanonicalPath());
    } catch (IOException e) {
      metricData = new Metric(MetricNS.GAME_RECALL, MetricResult.ERROR,
              "GameRecall.RetrieveThumbnail");
      LOG.e("Unable to get canonical path for the video", e, metricData);
    }

    // thumb is also null when getThumbnail failed to open the file or decode a frame.
    if (thumb != null) {
      // The frame is stretched to exactly width by height, so its aspect ratio is not kept; false
      // selects unfiltered scaling.
      Bitmap resizedbitmap =
              Bitmap.createScaledBitmap(thumb, recorderConfig.getVideoConfig().getWidth(),
                      recorderConfig.getVideoConfig().getHeight(), false);
      File thumbnailFile = StorageUtil.getFilePathForThumbnail(context, userId,
              recorderConfig.getVideoConfig().getCaptureMode(), video.getName());
      try (FileOutputStream out = new FileOutputStream(thumbnailFile)) {
       // A false return is turned into an IOException so it goes through the same cleanup and
       // logging as a write error.
       if (!resizedbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
         throw new IOException("Unable to compress thumbnail");
       }
        LOG.i("Thumbnail created !!!");
      } catch (IOException e) {
        // Removes the partly written file so no broken thumbnail is left behind; the delete result
        // is not checked.
        thumbnailFile.delete();
        metricData = new Metric(MetricNS.GAME_RECALL, MetricResult.ERROR,
                "GameRecall.SaveThumbnail", e);
        LOG.e("Unable to write thumbnail on device", e, metricData);
      }
    }
  }

  private static Bitmap getThumbnail(String canonicalPath)
  {
    Metric metricData;
    MediaMetadataRetriever mediaMetadataRetriever = null;
    Bitmap bitmap = null;
    try {
      mediaMetadataRetriever = new MediaMetadataRetriever();
      try (FileInputStream input = new FileInputStream(canonicalPath)) {
        // The descriptor may be closed as soon as setDataSource returns, so the stream is closed
        // before frame extraction.
        mediaMetadataRetriever.setDataSource(input.getFD());
      }
      // The time is in microseconds, so this asks for the frame nearest 1 µs, which need not be a
      // key frame.
      bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
      if (bitmap == null) {
        metricData = new Metric(MetricNS.GAME_RECALL, MetricResult.ERROR,
                "GameRecall.RetrieveThumbnail", "bitmap is null");
        LOG.e("Unable to generate thumbnail", metricData);
      }
    } catch (Exception ex) {
      metricData = new Metric(MetricNS.GAME_RECALL, MetricResult.ERROR,
              "GameRecall.RetrieveThumbnail", ex);
      LOG.e("Unable to retrieve thumbnail from video", ex, metricData);
    } finally {
      if (mediaMetadataRetriever != null) {
        // The retriever is released on every path; an IOException from release is ignored so it
        // cannot replace the result.
        try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
      }
    }

    return bitmap;
  }
}
