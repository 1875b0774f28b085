/*
 * Maps the one supported video codec, H_264, to both the Android AVC MIME string and an integer
 * key, so it can be found from either form. getFromValue resolves the MIME string, and Converter
 * turns the key back into the constant and the constant into its key.
 */
package com.amazon.muse.gamerecall;

import android.media.MediaFormat;

/**
 * Enum for Video Mime Types, to keep it simple its only H264 for now
 */
public enum VideoMIMEType {
    H_264(0, MediaFormat.MIMETYPE_VIDEO_AVC);

    private int key;
    private String value;

    VideoMIMEType(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static VideoMIMEType getFromValue(String mimeType) {
        // Only the AVC MIME string matches. Any other string throws, and a null string makes the
        // switch throw NullPointerException.
        switch(mimeType) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return H_264;
            default:
                throw new IllegalArgumentException("Unsupported MediaFormat Provided");
        }
    }

    public static class Converter {

        public VideoMIMEType toCodec(int codec) {
            // Only key 0 is recognized and every other integer throws, so a stored key must come
            // from toInteger.
            switch(codec) {
                case 0:
                    return H_264;
                default:
                    throw new IllegalArgumentException("Could not recognize codec");
            }
        }

        public Integer toInteger(VideoMIMEType codec) {
            return codec.getKey();
        }
    }
}
