/*
 * Overlay icon for recall capture mode. It puts the base icon frame inside an outer frame, lays a
 * row of status image, response text and menu over it, and attaches a first-run bubble. The status
 * area switches among start, paused, recall, success and error layouts. Each layout helper clears
 * the status container, adds its image and rewrites the label through updateResponseMessage.
 * setIconState and the show methods make these switches at the end of animations, and a success
 * message fades back to the recall layout after a delay.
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

public class MuseGameRecallIcon extends MuseOverlayIcon implements OverlayIcon {
    private static final MuseLog logger = Logger.getLogger(MuseGameRecallIcon.class);



    /**
     * Localised labels read once at construction for the recall, paused and start layouts.
     */
    private final String recallString;
    private final String pausedString;
    private final String startString;
    private FrameLayout iconStatusContainerLayout;
    private LinearLayout iconLinearLayout;
    private RelativeLayout menuContainerLayout;
    /**
     * Starts OFF, and setIconState stores every state it receives; the ON branch reads it to avoid
     * rebuilding the recall layout twice.
     */
    private OverlayIconState iconState = OverlayIconState.OFF;

    /**
     * The start and recall images are created once and re-added on each switch; removeAllViews
     * detaches them first, so re-adding them does not hit the one-parent rule.
     */
    private final ImageView startIconImage;
    
    private final ImageView recallIconImage;
    private ImageView micImageView;

    private final FtueBubble ftueBubble;

    private Context context;

    public MuseGameRecallIcon(Context context, OverlaySettings overlaySettings) {
        super(context);
        this.context = context;
        this.recallString = context.getString(R.string.muse_recall);
        this.pausedString = context.getString(R.string.muse_paused);
        this.startString = context.getString(R.string.muse_start);

        // Outer frame sized to the base container's width and height; getOverlayIcon returns this
        // frame, so alpha and size scaling in the base class act on it.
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
        // Status column is 18dp wide and as tall as the base container, and its 5dp left and 3dp
        // right padding sit inside that width.
        RelativeLayout.LayoutParams start_icon_params = getRelativeLayout(DeviceDetailUtil.scaleDP(18), getContainerHeight());
        statusContainerLayout.setLayoutParams(start_icon_params);
        statusContainerLayout.setPadding(DeviceDetailUtil.scaleDP(5), 0, DeviceDetailUtil.scaleDP(3), 0);
        startIconImage = OverlayContainerFactory.getVideoStartImageView(context);
        recallIconImage = OverlayContainerFactory.getGameRecallStatusForegroundImageView(context);
        // The mic view is built with the recall image's id passed in.
        micImageView = OverlayContainerFactory.getMicImageView(context, recallIconImage.getId());
        statusContainerLayout.setVerticalGravity(Gravity.CENTER);
        statusContainerLayout.setHorizontalGravity(Gravity.RIGHT);

        // Setup Response Container
        responseContainerLayout = OverlayContainerFactory.getResponseTextContainer(context, DeviceDetailUtil.scaleDP(58), getContainerHeight());
        // Must come after the response container is created, because updateResponseMessage writes
        // into it; the work goes through UiThreadUtil.runOnUiThread.
        showStartState();

        // The base frame is detached from any earlier parent before it is added below, since an
        // Android view may have only one parent.
        ViewGroup icon = super.getOverlayIcon();
        ViewGroup iconParent = (ViewGroup) icon.getParent();
        if (iconParent != null) {
            iconParent.removeView(icon);
        }
        menuContainerLayout = OverlayContainerFactory.getMenuLayout(context, DeviceDetailUtil.scaleDP(12), getContainerHeight());
        // Added before the row, so the frame draws the row on top of the base icon.
        iconStatusContainerLayout.addView(icon);


        // Row order from left to right: status image, 58dp response text, then 12dp menu.
        iconLinearLayout.addView(statusContainerLayout);
        iconLinearLayout.addView(responseContainerLayout);
        iconLinearLayout.addView(menuContainerLayout);
        iconStatusContainerLayout.addView(iconLinearLayout);
        // Built only after the outer frame is fully filled, because the bubble receives that
        // frame.
        ftueBubble = new FtueBubble(context, iconStatusContainerLayout, overlaySettings);
        ftueBubble.addFtueBubbleSlides();
    }

    private void updateFrameLayoutParams(){
        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(getContainerWidth(), getContainerHeight());
        iconStatusContainerLayout.setLayoutParams(frameLayoutParams);
    }

    @Override
    public int getContainerWidth(){
        return super.getContainerWidth();
    }

    @Override
    public OverlayIconState getIconState() {
        return iconState;
    }

    @Override
    public void setIconState(OverlayIconState state) {
        // Synchronized on the icon, so concurrent setIconState calls apply their switch and state
        // write one at a time; getIconState reads without the lock.
        synchronized (this) {
            switch (state) {
                case PAUSE:
                    // Fades the status container to transparent over 500 ms, then swaps in the
                    // pause layout; updateResponseMessage sets the alpha back to 1.
                    statusContainerLayout.animate().withEndAction(() -> pauseLayout(pausedString)).alpha(0).setDuration(500).start();
                    break;
                case ON:
                    // Rebuilds only on a change into ON, e.g. PAUSE then ON swaps in the recall
                    // layout, but ON then ON does nothing; this animation sets no alpha or
                    // duration.
                    if(!iconState.equals(OverlayIconState.ON)) {
                        statusContainerLayout.animate().withEndAction(() -> recallStateLayout(recallString)).start();
                    }
                    break;
                // Other states change no layout, but the assignment below still records them.
                default:
                    break;
            }
            iconState = state;
        }
    }

    private void pauseLayout(String status) {
        statusContainerLayout.removeAllViews();
        // The pause image is built fresh from the factory on each call, unlike the start and
        // recall images.
        statusContainerLayout.addView(OverlayContainerFactory.getPauseImageView(context));
        updateResponseMessage(status);
    }

    @Override
    public FrameLayout getOverlayIcon() {
        return iconStatusContainerLayout;
    }

    @Override
    public void updateMicVisibility(boolean visibility) {
        // GONE rather than INVISIBLE, so a hidden mic takes no room in the status container.
        micImageView.setVisibility(visibility? View.VISIBLE:View.GONE);
    }

    @Override
    public void setElapseTime(long elapseTime) {
        // Game recall don't have any timer in overlay icon
        logger.d("Invalid request as game recall overlay icon doesn't have timer.");
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        super.setOnTouchListener(touchListener);
    }


    private void recallStateLayout(String status) {
        statusContainerLayout.removeAllViews();
        statusContainerLayout.addView(recallIconImage);
        statusContainerLayout.addView(micImageView);
        updateResponseMessage(status);
    }

    /**
     * Runs from the constructor on the UI thread and resets the area to the start image with the
     * start label.
     */
    private void showStartState() {
        UiThreadUtil.runOnUiThread(()-> {
            statusContainerLayout.removeAllViews();
            statusContainerLayout.addView(startIconImage);
            updateResponseMessage(startString);
        });
    }

    private void statusMessageLayout(String status) {
        statusContainerLayout.removeAllViews();
        statusContainerLayout.addView(OverlayContainerFactory.getSuccessImageView(context));
        // The label is lower-cased for display, so "SAVED" becomes "saved".
        updateResponseMessage(status.toLowerCase());
    }

    @Override
    public void showStatusMessage(String status) {
        // Timeline: a 500 ms fade out, then the success layout at full alpha, a 1500 ms hold,
        // another 500 ms fade out, then the recall layout. The recall layout returns about 2.5 s
        // after the call.
        UiThreadUtil.runOnUiThread(() -> {
            statusContainerLayout.animate().withEndAction(() -> {
                statusMessageLayout(status);
                statusContainerLayout.postDelayed(() -> {
                    statusContainerLayout.animate().withEndAction(() -> recallStateLayout(recallString)).alpha(0).setDuration(500).start();
                }, 1500);
            }).alpha(0).setDuration(500).start();
        });
    }

    private void errorMessageLayout(String status) {
        statusContainerLayout.removeAllViews();
        statusContainerLayout.addView(OverlayContainerFactory.getErrorImageView(context));
        updateResponseMessage(status);
    }

    @Override
    public void showErrorMessage(String error) {
        // Animates alpha to 1 rather than 0, so nothing fades out; the error layout replaces the
        // current one when the 500 ms animation ends and stays until another switch.
        UiThreadUtil.runOnUiThread(() -> {
            statusContainerLayout.animate().withEndAction(() -> {
                errorMessageLayout(error);
            }).alpha(1f).setDuration(500).start();
        });

    }
}
