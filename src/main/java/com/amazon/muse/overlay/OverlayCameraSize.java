/*
 * Two camera size presets, each carrying one float value returned by getSize.
 */
package com.amazon.muse.overlay;

public enum OverlayCameraSize {
    DEFAULT(0.2f),
    MAX(0.98f);

    private float size;

    OverlayCameraSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return this.size;
    }
}
