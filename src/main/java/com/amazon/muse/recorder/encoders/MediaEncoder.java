package com.amazon.muse.recorder.encoders;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.recorder.config.RecorderConfig;

import java.nio.ByteBuffer;

/**
 * Base of the encoders that feed a SegmentMuxer: each owns one MediaCodec and hands its output
 * format and encoded samples to the callback. prepare sets the codec up, resume and pause start
 * and halt the flow of samples, and stop releases everything and reports onStopped.
 */
public abstract class MediaEncoder {

    private static final MuseLog LOG = Logger.getLogger(MediaEncoder.class);

    /**
     * The screen and the game audio are captured from one MediaProjection, made once per
     * permission result and shared by the encoders of a recording.
     */
    private static MediaProjection sMediaProjection;
    private static Intent sMediaProjectionData;

    protected final MediaEncoderCallback mCallback;
    protected final Context mContext;
    protected MediaCodec mMediaCodec;
    protected volatile boolean mIsCapturing;

    MediaEncoder(MediaEncoderCallback callback, Context context) {
        mCallback = callback;
        mContext = context;
    }

    /**
     * Sets the codec up for the given screen capture permission result and config.
     */
    public abstract void prepare(int resultCode, Intent resultData, RecorderConfig recorderConfig);

    public void resume() {
        mIsCapturing = true;
    }

    public void pause() {
        mIsCapturing = false;
    }

    /**
     * Releases the codec; the encoder cannot be prepared again.
     */
    public void stop() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                LOG.w("Codec was not running. Releasing it", e, null);
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        mCallback.onStopped(this);
    }

    /**
     * The projection for this permission result, made on first use; null when the result holds
     * none.
     */
    static synchronized MediaProjection getMediaProjection(Context context, int resultCode,
                                                           Intent resultData) {
        if (sMediaProjection == null || sMediaProjectionData != resultData) {
            MediaProjectionManager manager = (MediaProjectionManager)
                    context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager == null || resultData == null) {
                return null;
            }
            sMediaProjection = manager.getMediaProjection(resultCode, resultData);
            sMediaProjectionData = resultData;
        }
        return sMediaProjection;
    }

    static synchronized void releaseMediaProjection() {
        if (sMediaProjection != null) {
            sMediaProjection.stop();
        }
        sMediaProjection = null;
        sMediaProjectionData = null;
    }

    /**
     * Receives what an encoder produces. isVideo tells the screen track from the audio track.
     */
    public interface MediaEncoderCallback {

        void onFormatChanged(MediaEncoder encoder, MediaFormat format, boolean isVideo);

        void onStopped(MediaEncoder encoder);

        void processSampleData(MediaEncoder encoder, ByteBuffer encodedData,
                               MediaCodec.BufferInfo info, boolean isVideo);
    }
}
