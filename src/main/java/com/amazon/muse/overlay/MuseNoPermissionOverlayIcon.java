/*
 * Overlay icon used when capture permission is missing. It builds the same outer frame and status,
 * response and menu row as the recall icon, but has no first-run bubble. State changes, timers and
 * status messages are only logged. On construction it shows the start layout, or an error layout
 * with the disabled label when the overlay settings mark the icon disabled. Only showStartState
 * and showErrorMessage change what it displays.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.muse.R;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.facebook.react.bridge.UiThreadUtil;

public class MuseNoPermissionOverlayIcon extends MuseOverlayIcon implements OverlayIcon {
    private static final MuseLog logger = Logger.getLogger(MuseNoPermissionOverlayIcon.class);


    private final String disabledString;
    private FrameLayout iconStatusContainerLayout;
    private LinearLayout iconLinearLayout;
    private RelativeLayout menuContainerLayout;
    /**
     * Never reassigned, because setIconState only logs, so getIconState always returns OFF.
     */
    private OverlayIconState iconState = OverlayIconState.OFF;

    private ImageView startIconImage;

    private ImageView recallIconImage;
    private ImageView micImageView;

    private Context context;
    private final String startString;
    /**
     * Read inside showStartState's posted runnable, so the disabled check uses the settings as
     * they are when that runnable runs.
     */
    private OverlaySettings overlaySettings;

    public MuseNoPermissionOverlayIcon(Context context, OverlaySettings overlaySettings) {
        super(context);
        this.context = context;
        this.overlaySettings = overlaySettings;
        this.startString = context.getString(R.string.muse_start);
        this.disabledString = context.getString(R.string.muse_disabled);

        iconStatusContainerLayout = new FrameLayout(context);
        // Set frame layout LayoutParameters
        updateFrameLayoutParams();

        // Set linear layout LayoutParameters
        iconLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconLinearLayout.setLayoutParams(linearLayoutParams);

        // Setup Start/Pause/Recall Icon Container
        statusContainerLayout = new RelativeLayout(context);
        statusContainerLayout.setId(100);
        RelativeLayout.LayoutParams start_icon_params = getRelativeLayout(DeviceDetailUtil.scaleDP(18), getContainerHeight());
        statusContainerLayout.setLayoutParams(start_icon_params);
        statusContainerLayout.setPadding(DeviceDetailUtil.scaleDP(5), 0, DeviceDetailUtil.scaleDP(3), 0);
        startIconImage = OverlayContainerFactory.getVideoStartImageView(context);
        recallIconImage = OverlayContainerFactory.getGameRecallStatusForegroundImageView(context);
        micImageView = OverlayContainerFactory.getMicImageView(context, recallIconImage.getId());
        statusContainerLayout.setVerticalGravity(Gravity.CENTER);
        statusContainerLayout.setHorizontalGravity(Gravity.RIGHT);

        // Setup Response Container
        responseContainerLayout = OverlayContainerFactory.getResponseTextContainer(context, DeviceDetailUtil.scaleDP(58), getContainerHeight());
        // Must come after overlaySettings and the response container are set, since showStartState
        // reads both.
        showStartState();

        // The base frame is detached from any earlier parent before it is added below, since a
        // view may have only one parent.
        ViewGroup icon = super.getOverlayIcon();
        ViewGroup iconParent = (ViewGroup) icon.getParent();
        if (iconParent != null) {
            iconParent.removeView(icon);
        }
        menuContainerLayout = OverlayContainerFactory.getMenuLayout(context, DeviceDetailUtil.scaleDP(12), getContainerHeight());
        // Added first, so the row of status, text and menu draws on top of the base icon.
        iconStatusContainerLayout.addView(icon);


        // Row order from left to right: status image, 58dp response text, then 12dp menu.
        iconLinearLayout.addView(statusContainerLayout);
        iconLinearLayout.addView(responseContainerLayout);
        iconLinearLayout.addView(menuContainerLayout);
        iconStatusContainerLayout.addView(iconLinearLayout);
    }

    private void updateFrameLayoutParams(){
        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(getContainerWidth(), getContainerHeight());
        iconStatusContainerLayout.setLayoutParams(frameLayoutParams);
    }

    @Override
    public OverlayIconState getIconState() {
        return iconState;
    }

    @Override
    public void setIconState(OverlayIconState state) {
        // Nothing is stored, so the icon stays in its initial OFF state.
        logger.d("Invalid request as muse ftue has only one OverlayIconState.FTUE state.");
    }

    @Override
    public FrameLayout getOverlayIcon() {
        return iconStatusContainerLayout;
    }

    @Override
    public void setElapseTime(long elapseTime) {
        logger.d("Invalid request as game recall overlay icon doesn't have timer.");
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        super.setOnTouchListener(touchListener);
    }


    /**
     * Public, so callers can re-run the initial layout after the disabled setting changes.
     */
    public void showStartState() {
        UiThreadUtil.runOnUiThread(()-> {
            // When disabled, the error path replaces the start image. showErrorMessage posts to
            // the UI thread again, and its 500 ms animation runs before the swap.
            if (overlaySettings.isIconDisabled()) {
                showErrorMessage(disabledString);
            } else {
                statusContainerLayout.removeAllViews();
                statusContainerLayout.addView(startIconImage);
                updateResponseMessage(startString);
            }
        });
    }

    @Override
    public void showStatusMessage(String s) {
        // Status messages are dropped and only logged.
        logger.d("Invalid request for showing status message on ftue icon.");

    }

    private void errorMessageLayout(String status) {
        statusContainerLayout.removeAllViews();
        statusContainerLayout.addView(OverlayContainerFactory.getErrorImageView(context));
        updateResponseMessage(status);
    }

    @Override
    public void showErrorMessage(String error) {
        UiThreadUtil.runOnUiThread(() -> {
            // Alpha goes to 1, so nothing fades out; the error layout replaces the current view
            // when the 500 ms animation ends.
            statusContainerLayout.animate().withEndAction(() -> {
                errorMessageLayout(error);
            }).alpha(1f).setDuration(500).start();
        });
    }
}
