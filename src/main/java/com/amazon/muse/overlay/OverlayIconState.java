/*
 * The six states an overlay icon can be set to.
 */
package com.amazon.muse.overlay;

public enum OverlayIconState {
    ON, OFF, PAUSE, SUCCESS, ERROR, INERT;
}
