/*
 * Captures 16-bit mono PCM and encodes it to AAC for the segment muxer. prepare opens the source
 * and starts the codec; resume starts a worker thread that feeds frames and drains output; pause
 * joins that thread and stops recording; stop pauses, then releases. Encoded samples are copied
 * and posted to the muxer's handler, so the callback must be a SegmentMuxer.
 */
package com.amazon.muse.recorder.encoders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.amazon.muse.gamerecall.AudioMIMEType;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.recorder.SegmentMuxer;
import com.amazon.muse.recorder.config.RecorderConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the audio track as mono AAC-LC at 44100 Hz and 64000 bps (the values BasicMetadata
 * records), read from the game's playback when game audio is chosen and the system allows it
 * (Android 10 and later), else from the microphone. With audio off it prepares nothing and does
 * nothing.
 */
public class AudioEncoder extends MediaEncoder {

    private static final MuseLog LOG = Logger.getLogger(AudioEncoder.class);
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int CHANNEL_COUNT = 1;
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Two bytes per 16-bit mono sample, so one frame is 1024 × 2 = 2048 bytes, also the codec's
     * maximum input size.
     */
    private static final int BYTES_PER_FRAME = SAMPLES_PER_FRAME * 2;
    /**
     * Waits at most 10 ms for a free input buffer, so a full codec does not hold the loop away
     * from draining and its capture check for long.
     */
    private static final long TIMEOUT_US = 10000;

    private AudioRecord mAudioRecord;
    private Thread mEncodingThread;

    public AudioEncoder(MediaEncoderCallback listener, Context context) {
        super(listener, context);
    }

    @Override
    public void prepare(int resultCode, Intent resultData, RecorderConfig recorderConfig) {
        // With neither source chosen, the codec and the record stay null and resume returns at
        // once.
        if (!recorderConfig.isMicEnabled() && !recorderConfig.isGameAudioEnabled()) {
            return;
        }
        MediaFormat format = MediaFormat.createAudioFormat(AudioMIMEType.AAC.getValue(),
                SAMPLE_RATE, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BYTES_PER_FRAME);
        try {
            mAudioRecord = createAudioRecord(recorderConfig.isGameAudioEnabled(), resultCode, resultData);
            // A record the system cannot open is built without throwing but reports this state;
            // throwing sends it to the same cleanup as a codec failure.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("audio source cannot be opened");
            }
            mMediaCodec = MediaCodec.createEncoderByType(AudioMIMEType.AAC.getValue());
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        } catch (IOException | RuntimeException e) {
            LOG.e("audio encoder cannot be prepared.", e,
                    new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.AudioEncoderCodec"));
            // Both are released and nulled on any failure, so resume finds a null and never
            // captures without a working encoder.
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
        }
    }

    /**
     * Starts reading and encoding on a thread of its own.
     */
    @Override
    public synchronized void resume() {
        // Returns when prepare failed or was skipped, and when already capturing, so a second
        // resume never starts a second thread.
        if (mMediaCodec == null || mAudioRecord == null || mIsCapturing) {
            return;
        }
        // The worker loop checks mIsCapturing on each pass, so the base state must show capturing
        // before the thread starts.
        super.resume();
        mAudioRecord.startRecording();
        mEncodingThread = new Thread(this::encode, "AudioEncoder");
        mEncodingThread.start();
    }

    @Override
    public synchronized void pause() {
        // A no-op when not capturing, which lets stop call it every time.
        if (!mIsCapturing) {
            return;
        }
        super.pause();
        try {
            // Waits for the worker to leave its loop before the record is stopped, so read never
            // runs on a stopped AudioRecord; an interrupt is flagged again rather than lost.
            mEncodingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mEncodingThread = null;
        mAudioRecord.stop();
    }

    @Override
    public synchronized void stop() {
        // Pausing first ends the worker thread before the record is released and the base stop
        // runs.
        pause();
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        super.stop();
    }

    /**
     * Feeds one frame of samples at a time and drains what the codec has encoded, until paused.
     */
    private void encode() {
        MediaCodec codec = mMediaCodec;
        AudioRecord audioRecord = mAudioRecord;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (mIsCapturing) {
                int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer input = codec.getInputBuffer(inputIndex);
                    input.clear();
                    // Reads at most one frame; a negative error code from read becomes 0, so an
                    // empty buffer is queued instead of a failure.
                    int read = Math.max(0, audioRecord.read(input,
                            Math.min(input.capacity(), BYTES_PER_FRAME)));
                    // The time stamp is that of the first sample read, on the clock of the
                    // screen frames.
                    long presentationTimeUs = System.nanoTime() / 1000
                            - (read / 2) * 1000000L / SAMPLE_RATE;
                    // For a full frame of 2048 bytes, 1024 samples span 1024 × 1000000 / 44100 =
                    // 23219 µs, which is subtracted from the current time.
                    codec.queueInputBuffer(inputIndex, 0, read, presentationTimeUs, 0);
                }
                drain(codec, info);
            }
        } catch (IllegalStateException e) {
            // A codec or record in the wrong state throws this; the worker logs it and ends.
            LOG.e("audio encoding stopped.", e,
                    new Metric(MetricNS.RECORDING, MetricResult.ERROR, "Recording.AudioEncoderCodec"));
        }
    }

    private void drain(MediaCodec codec, MediaCodec.BufferInfo info) {
        int outputIndex;
        // Polls with a zero timeout and takes every ready output until the codec has none; other
        // negative status codes are skipped.
        while ((outputIndex = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Set at once, not on the muxer thread: the muxer waits for it there before it
                // adds the audio track.
                mCallback.onFormatChanged(this, codec.getOutputFormat(), false);
            } else if (outputIndex >= 0) {
                // Codec-config and empty buffers are not written as samples; the setup reaches the
                // muxer through the output format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    // Copied, because the muxer writes it later on its own thread.
                    final ByteBuffer encodedData = ByteBuffer.allocateDirect(info.size);
                    encodedData.put(codec.getOutputBuffer(outputIndex));
                    final MediaCodec.BufferInfo sampleInfo = new MediaCodec.BufferInfo();
                    sampleInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                    ((SegmentMuxer) mCallback).getHandler().post(() ->
                            mCallback.processSampleData(this, encodedData, sampleInfo, false));
                }
                // Every dequeued buffer is released, written or not, so the codec keeps free
                // output buffers.
                codec.releaseOutputBuffer(outputIndex, false);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private AudioRecord createAudioRecord(boolean gameAudio, int resultCode, Intent resultData) {
        // At least four frames (8192 bytes), or the platform minimum if larger.
        int bufferSize = Math.max(BYTES_PER_FRAME * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        // Playback capture needs Android 10 and a media projection; without either, the microphone
        // is used.
        if (gameAudio && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaProjection projection = getMediaProjection(mContext, resultCode, resultData);
            if (projection != null) {
                AudioPlaybackCaptureConfiguration playbackCapture =
                        new AudioPlaybackCaptureConfiguration.Builder(projection)
                                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                                .build();
                return new AudioRecord.Builder()
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(SAMPLE_RATE)
                                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                                .build())
                        .setBufferSizeInBytes(bufferSize)
                        .setAudioPlaybackCaptureConfig(playbackCapture)
                        .build();
            }
        }
        // The microphone fallback uses the same format and buffer size, so the codec settings hold
        // for both sources.
        return new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }
}
