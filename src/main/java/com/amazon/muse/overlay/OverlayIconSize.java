/*
 * Three preset icon sizes, each holding the int that getSize returns.
 */
package com.amazon.muse.overlay;

public enum OverlayIconSize {
    MIN(32),
    DEFAULT(48),
    MAX(72);

    private int size;

    OverlayIconSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }
}
