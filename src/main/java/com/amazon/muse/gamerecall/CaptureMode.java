package com.amazon.muse.gamerecall;

/**
 * Capture modes: a rolling recall buffer, or a video recorded from start to stop.
 */
public enum CaptureMode {
    /**
     * The key is the integer stored in the database and the value names the mode's capture folder,
     * so neither may change.
     */
    RECALL(0, "Recall"),
    VIDEO(1, "Video");

    private int key;
    private String value;

    CaptureMode(int key, String value) {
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
     * Converts between the enum and its integer key, null for null; an unknown key throws
     * IllegalArgumentException.
     */
    public static class Converter {

        public CaptureMode toCaptureMode(Integer key) {
            if (key == null) {
                return null;
            }
            for (CaptureMode mode : CaptureMode.values()) {
                if (mode.key == key) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Could not recognize capture mode " + key);
        }

        public Integer toInteger(CaptureMode mode) {
            return mode == null ? null : mode.getKey();
        }
    }
}
