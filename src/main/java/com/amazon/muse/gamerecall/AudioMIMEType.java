package com.amazon.muse.gamerecall;

import android.media.MediaFormat;

/**
 * Enum for Audio Mime Types, to keep it simple its only AAC for now
 */
public enum AudioMIMEType {
    /**
     * Key 0 is the stored integer form, and Converter.toCodec maps it back.
     */
    AAC(0, MediaFormat.MIMETYPE_AUDIO_AAC);

    private int key;
    private String value;

    AudioMIMEType(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only AAC is accepted, and any other string throws IllegalArgumentException.
     */
    public static AudioMIMEType toCodec(String mimeType) {
        if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mimeType)) {
            return AAC;
        }
        throw new IllegalArgumentException("Unsupported MediaFormat Provided");
    }

    /**
     * Converts between the enum and its integer key, null for null; toCodec is the inverse of
     * getKey.
     */
    public static class Converter {

        public AudioMIMEType toCodec(Integer codec) {
            if (codec == null) {
                return null;
            }
            switch (codec) {
                case 0:
                    return AAC;
                default:
                    throw new IllegalArgumentException("Could not recognize codec");
            }
        }

        public Integer toInteger(AudioMIMEType codec) {
            return codec == null ? null : codec.getKey();
        }
    }
}
