package com.amazon.muse.recorder.encoders;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.view.Surface;

import com.amazon.muse.gamerecall.VideoMIMEType;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.config.VideoConfig;

/**
 * Encodes the screen: a virtual display of the MediaProjection renders into the encoder's input
 * surface, at the capture size of the VideoConfig.
 */
public class ScreenEncoder extends VideoEncoderBase {

    private static final MuseLog LOG = Logger.getLogger(ScreenEncoder.class);

    private VideoConfig mVideoConfig;
    private VirtualDisplay mVirtualDisplay;

    public ScreenEncoder(MediaEncoderCallback listener, Context context, String packageId)
            throws InterruptedException {
        super(listener, packageId, context);
    }

    /**
     * Without a codec or a projection the encoder stays unprepared, which the recorder reports.
     * The encoder starts paused; resume lets frames through.
     */
    @Override
    public void prepare(int resultCode, Intent resultData, RecorderConfig recorderConfig) {
        mVideoConfig = recorderConfig.getVideoConfig();
        MediaProjection projection = getMediaProjection(mContext, resultCode, resultData);
        if (mMediaCodec == null || projection == null) {
            LOG.e("Screen capture is not available", new Metric(MetricNS.RECORDING,
                    MetricResult.ERROR, "Recording.ScreenEncoderPrepare"));
            return;
        }
        configure(mVideoConfig.getWidth(), mVideoConfig.getHeight());
        if (mInputSurface == null) {
            return;
        }
        mVirtualDisplay = projection.createVirtualDisplay("ScreenEncoder", mWidth, mHeight,
                mVideoConfig.getDensity(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mInputSurface, null, null);
        setSuspended(true);
    }

    @Override
    public void resume() {
        super.resume();
        setSuspended(false);
    }

    @Override
    public void pause() {
        super.pause();
        setSuspended(true);
    }

    /**
     * On rotation the codec is configured again at the new size with a new input surface, and
     * the virtual display is moved onto it.
     */
    public void updateDimensions(int width, int height, int displayDPI) {
        if (mVirtualDisplay == null || mMediaCodec == null) {
            return;
        }
        LOG.i("Updating screen encoder to " + width + "x" + height);
        Surface oldSurface = mInputSurface;
        try {
            mMediaCodec.stop();
        } catch (IllegalStateException e) {
            LOG.w("Codec was not running", e, null);
        }
        configure(width, height);
        mVirtualDisplay.setSurface(mInputSurface);
        mVirtualDisplay.resize(width, height, displayDPI);
        if (oldSurface != null && oldSurface != mInputSurface) {
            oldSurface.release();
        }
        setSuspended(!mIsCapturing);
    }

    @Override
    public void stop() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        super.stop();
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        releaseMediaProjection();
    }

    private void configure(int width, int height) {
        mWidth = width;
        mHeight = height;
        mInputSurface = null;
        initializeEncoder(createMediaFormat(VideoMIMEType.H_264.getValue(),
                mVideoConfig.getFrameRate(), mVideoConfig.getBitRate(), mVideoConfig));
    }

    /**
     * A suspended codec drops the frames of its input surface.
     */
    private void setSuspended(boolean suspended) {
        if (mMediaCodec == null || mInputSurface == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, suspended ? 1 : 0);
        try {
            mMediaCodec.setParameters(params);
        } catch (IllegalStateException e) {
            LOG.w("Codec is not running", e, null);
        }
    }
}
