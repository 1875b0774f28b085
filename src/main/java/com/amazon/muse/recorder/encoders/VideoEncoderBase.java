/*
 * Wraps an H.264 ("video/avc") MediaCodec encoder that takes frames from an input Surface and
 * delivers encoded output asynchronously on its own handler thread. Subclasses set mWidth and
 * mHeight, build a format with createMediaFormat, and then call initializeEncoder, which
 * configures and starts the codec and exposes mInputSurface; isEncoderPrepared reports whether
 * that succeeded. Each encoded buffer is copied out of the codec and posted to the SegmentMuxer's
 * handler, along with format changes, so muxing happens on the muxer thread in the order buffers
 * arrive. stop ends the codec thread after the base class stops.
 */
package com.amazon.muse.recorder.encoders;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.amazon.muse.gamerecall.MotionCaptureCallback;
import com.amazon.muse.helpers.AppConfigHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.SegmentMuxer;
import com.amazon.muse.recorder.config.VideoConfig;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.recorder.exception.RecordingException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class VideoEncoderBase extends MediaEncoder {

    private static final MuseLog LOG = Logger.getLogger(VideoEncoderBase.class);
    /**
     * Handler on the dedicated codec thread, where all MediaCodec callbacks registered in
     * initializeEncoder run; being final, it cannot be replaced once its looper has quit.
     */
    private final Handler mMediaCodecHandler;
    protected int mWidth;
    protected int mHeight;
    protected Surface mInputSurface;
    /**
     * Set to true once initializeEncoder passes its null check, and reset only if configure,
     * createInputSurface or start throws a CodecException.
     */
    private boolean encoderPrepared = false;
    private String mPackageId;

    VideoEncoderBase(MediaEncoderCallback listener, String packageId, Context context)
            throws InterruptedException {
        super(listener, context);
        this.mPackageId = packageId;

        // If creation throws, the error is logged and reported but construction still completes
        // without assigning the codec here; initializeEncoder then returns early when the codec is
        // null.
        try {
            mMediaCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            LOG.e("video codec cannot be created.", e,
                    new Metric(MetricNS.RECORDING, MetricResult.ERROR,
                            "Recording.VideoEncoderCodec"));

            MotionCaptureCallback.get().onError(RecordingErrorCode.UNKNOWN_ERROR);
        }
        // The thread is started before its looper is read, since getLooper returns null for a
        // thread that is not yet alive.
        HandlerThread thread = new HandlerThread("MediaCodecThread");
        thread.start();
        mMediaCodecHandler = new Handler(thread.getLooper());
    }

    /**
     * Generates the video format required to instantiate the media codec used for encoding video.
     *
     * @param vlcFormat - mime type of the encoded video
     * @return the mediaformat
     */
    MediaFormat createMediaFormat(String vlcFormat, int fps, int videoBitrate, VideoConfig cfg) {
        // I-frame interval in seconds
        int IFRAME_INTERVAL = 1;
        // mWidth and mHeight must be set before this call, and mMediaCodec must exist because
        // getBitrateMode queries its capabilities.
        MediaFormat videoMediaFormat = MediaFormat.createVideoFormat(vlcFormat, mWidth, mHeight);
        // The Surface colour format means input comes from mInputSurface rather than from input
        // buffers, which is why onInputBufferAvailable does nothing.
        videoMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // The bitrate mode key is left out when the encoder reports none of CQ, VBR or CBR,
        // leaving the codec's own default.
        if (getBitrateMode() != -1) {
            videoMediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, getBitrateMode());
        }

        videoMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                getBitRate(fps, videoBitrate, cfg));
        videoMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // With an interval of 1 second at 30 fps, a key frame is requested about every 30 frames.
        videoMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        LOG.i("Video format = " + videoMediaFormat.toString());
        return videoMediaFormat;
    }

    /**
     * Initializes the media codec for encoding video. Sets the media format of the output and
     * call the media codec to accept surface as its input. Also set the encoding callbacks.
     *
     * @param format - Format of the output
     */
    void initializeEncoder(final MediaFormat format) {
        if (mMediaCodec == null) {
            return;
        }
        // This is set before configure and cleared again when configure or start fails below.
        encoderPrepared = true;
        final MediaEncoder parent = this;
        mMediaCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec,
                                                int index,
                                                final MediaCodec.BufferInfo info) {
                // The bytes are copied into a buffer this encoder owns because the codec's buffer
                // is handed back on the next line and may be reused before the muxer thread reads
                // it.
                final ByteBuffer encodedData = ByteBuffer.allocateDirect(info.size);
                try {
                    encodedData.put(codec.getOutputBuffer(index));
                    codec.releaseOutputBuffer(index, true);
                } catch (IllegalStateException e) {
                    LOG.w("trying to release buffer which is already closed. " +
                            "Release next executing buffer", e, null);
                    return;
                }
                // Codec config data is not sent as a sample: zeroing size skips the post below,
                // and the muxer gets it through the format passed to onOutputFormatChanged.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    LOG.d("drain:BUFFER_FLAG_CODEC_CONFIG");
                    info.size = 0;
                }

                // Posting to the muxer's handler keeps every muxer call on one thread and in
                // arrival order; the cast requires the listener to be a SegmentMuxer.
                if (info.size != 0) {
                    ((SegmentMuxer) mCallback).getHandler().post(() -> {
                        try {
                            mCallback.processSampleData(parent, encodedData, info, true);
                        } catch (SQLiteFullException sqle) {
                            // When storage is full, MEMORY_ERROR is reported and the codec is
                            // stopped, unless reporting the error has already released it.
                            MotionCaptureCallback.get().onError(RecordingErrorCode.MEMORY_ERROR);
                            LOG.e("device storage full", new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.VideoEncoderCodec"));
                            if (mMediaCodec != null) {
                                mMediaCodec.stop();
                            }
                        }
                    });
                }

                // End of stream is checked separately from the size test, so a final buffer with
                // no data still ends capturing.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {

            }

            // This goes through the same muxer handler as the samples, so the format reaches the
            // muxer before any sample posted after it.
            @Override
            public void onOutputFormatChanged(MediaCodec codec, final MediaFormat format) {
                ((SegmentMuxer) mCallback).getHandler().post(() -> mCallback.onFormatChanged(parent, format, true));
            }

        }, mMediaCodecHandler);

        // MediaCodec requires createInputSurface after configure and before start; a
        // CodecException at any step leaves the codec unstarted and is logged with the format as
        // metadata rather than rethrown.
        try {
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        } catch (MediaCodec.CodecException ex) {
            encoderPrepared = false;
            LOG.e("Unable to initialise MediaCodec. Reason = "
                    + ex.getDiagnosticInfo(),
                    new RecordingException(RecordingErrorCode.UNKNOWN_ERROR),
                    new Metric(MetricNS.RECORDING, MetricResult.ERROR,
                            "Recording.VideoEncoderCodec"),
                    new HashMap<String, Map<String, Object>>()
                    {{
                        put("Metadata", new HashMap<String, Object>() {{
                            put("Video_Format", format.toString());
                        }});
                    }});
        }
    }

    public boolean isEncoderPrepared() {
        return encoderPrepared;
    }

    @Override
    public void stop() {
        super.stop();
        // quitSafely lets callbacks already queued on the codec thread finish before the thread
        // ends; after that, no further codec callbacks can run.
        mMediaCodecHandler.getLooper().quitSafely();
    }

    /**
     * Returns the bitrate calculated from the config for high bitrate games or when no
     * bitrate is given, else the given bitrate.
     */
    private int getBitRate(int fps, int videoBitrate, VideoConfig cfg) {
        // Listed packages always use the config value: with videoBitrate 5000000, a listed game
        // still gets cfg.calcBitRate(fps), while an unlisted game gets 5000000, or the config
        // value if 0 was passed.
        if (AppConfigHelper.getHighBitrateGames().contains(mPackageId)) {
            return cfg.calcBitRate(fps);
        }

        if (videoBitrate == 0) {
            return cfg.calcBitRate(fps);
        }

        return videoBitrate;
    }


    /**
     * Picks the first bitrate mode the encoder supports, in the order CQ, VBR, CBR.
     * @return mode of bitrate, or -1 if none is supported
     */
    private int getBitrateMode() {
        int bitrateMode = -1;
        // Queries the codec instance that was actually created, so the chosen mode depends on the
        // device's encoder.
        MediaCodecInfo.CodecCapabilities capInfo = mMediaCodec.getCodecInfo().getCapabilitiesForType("video/avc");
        MediaCodecInfo.EncoderCapabilities encodercapInfo = capInfo.getEncoderCapabilities();
        if (encodercapInfo.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
            bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
        } else if (encodercapInfo.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
            bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        } else if (encodercapInfo.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
            bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        }
        return bitrateMode;
    }

}
