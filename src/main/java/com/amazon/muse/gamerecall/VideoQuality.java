/*
 * Pairs each supported output height with a key and a fixed bitrate value, and fromHeight looks a
 * quality up by height.
 */
package com.amazon.muse.gamerecall;

/**
 * Resolutions supported by Video Recording module,
 * each with a pre-defined bitrate.
 */
public enum VideoQuality {
    GOOD(0, 720, 5000),
    BEST(1, 1080, 8000);

    private int key;
    private int height;
    private int bitrate;

    VideoQuality(int key, int height, int bitrate) {
        this.key = key;
        this.height = height;
        this.bitrate = bitrate;
    }

    public int getKey() {
        return key;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Scans the two constants in declaration order and needs an exact match, so 720 gives GOOD
     * while 721 throws.
     */
    public static VideoQuality fromHeight(int height) {
        for (VideoQuality quality : VideoQuality.values()) {
            if(quality.height == height) {
                return quality;
            }
        }

        throw new IllegalArgumentException("Could not recognize VideoQuality from Height: " + height);
    }
}
