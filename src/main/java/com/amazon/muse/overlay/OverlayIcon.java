/*
 * Declares what an overlay floating icon must supply: its FrameLayout root, touch handling, state,
 * error and status text, elapsed time, gravity, sizes and mic visibility. setAlpha and setIconSize
 * default to doing nothing, so implementations that ignore them need not override them.
 */
package com.amazon.muse.overlay;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Contract for the overlay icon. getIconState reports OFF unless an implementation overrides it.
 */
public interface OverlayIcon {

    default void setAlpha(float input) {

    }

    FrameLayout getOverlayIcon();

    void setOnTouchListener(View.OnTouchListener listener);

    void setIconState(OverlayIconState state);

    default OverlayIconState getIconState() {
        return OverlayIconState.OFF;
    }

    void showErrorMessage(String message);

    void showErrorMessage(int message);

    void showStatusMessage(String message);

    void setElapseTime(long timeBase);

    void setIconGravity(int gravity);

    int getContainerHeight();

    int getContainerWidth();

    void updateMicVisibility(boolean enabled);

    int getIconContainerSize();

    default void setIconSize(OverlayIconSize iconSize) {

    }
}
