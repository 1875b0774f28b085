/*
 * Builds the video-mode overlay: a frame sized to the icon container holds the inherited icon view
 * and, on top of it, a horizontal row made of a status indicator, a response or timer area, and a
 * menu area. A first-use bubble is attached to the same frame. State changes fade the status
 * container out over 500 ms, then swap its image and the response area's contents. ON starts a
 * Chronometer that resumes from the stored elapsed time, and OFF and PAUSE stop it. Status and
 * error messages use the same fade-then-swap pattern, and the frame returned by getOverlayIcon is
 * what the overlay layer puts in its window.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.muse.R;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Video mode icon used to display information to the user.
 * Uses several util classes to create different containers with predefined settings.
 * This overlay contains three containers that correspond to: (1) Video Status Indicator (2) Chat Response and (3)
 * Menu. These containers are constructed into linear layout.
 */
public class MuseVideoModeIcon extends MuseOverlayIcon implements OverlayIcon {
    private final String startString;
    private final String pauseString;
    /**
     * Milliseconds already recorded; ON subtracts this from the current clock so the timer
     * continues instead of restarting from zero.
     */
    private long elapseTime;

    private final ImageView startIconImage;
    private FrameLayout iconStatusContainerLayout;
    private RelativeLayout menuContainerLayout;
    private Chronometer statusTextView;
    private Context context;
    /**
     * Starts as OFF and is overwritten as soon as setIconState is called, before its fade
     * finishes.
     */
    private OverlayIconState iconState = OverlayIconState.OFF;
    private LinearLayout iconLinearLayout;
    private ImageView micImageView;
    private final FtueBubble ftueBubble;

    public MuseVideoModeIcon(final Context context, final OverlaySettings overlaySettings) {
        super(context);
        this.context = context;
        this.startString = context.getString(R.string.muse_start);
        this.pauseString = context.getString(R.string.muse_paused);
        this.iconStatusContainerLayout = new FrameLayout(context);
        // Sizes the outer frame to the container width and height from the superclass.
        updateFrameLayoutParams();
        this.iconLinearLayout = new LinearLayout(context);
        this.iconLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        /** Create state indicator container layout [Image] */
        this.statusContainerLayout = new RelativeLayout(context);
        this.statusContainerLayout.setId(200);
        // The status slot is 18 dp wide and as tall as the container, with its image centred
        // vertically and pushed to the right.
        this.statusContainerLayout.setLayoutParams(getRelativeLayout(DeviceDetailUtil.scaleDP(18), getContainerHeight()));
        this.statusContainerLayout.setPadding(DeviceDetailUtil.scaleDP(5), 0, DeviceDetailUtil.scaleDP(3), 0);
        ImageView indicatorImage = OverlayContainerFactory.getVideoModeStatusOffImageView(context);
        this.statusContainerLayout.addView(indicatorImage);
        this.statusContainerLayout.setVerticalGravity(Gravity.CENTER);
        this.statusContainerLayout.setHorizontalGravity(Gravity.RIGHT);

        /** Create status timer TextView */
        statusTextView = OverlayContainerFactory.getVideoModeStatusTextView(context, getCustomFont());

        /** Create menu container layout */
        this.menuContainerLayout = OverlayContainerFactory.getMenuLayout(context, DeviceDetailUtil.scaleDP(12), getContainerHeight());

        /** Define status container component icons*/
        startIconImage = OverlayContainerFactory.getVideoStartImageView(context);

        /** Create mic image view */
        this.micImageView = OverlayContainerFactory.getMicImageView(context, statusTextView.getId());

        /** Reset elapsed time of video mode */
        this.elapseTime = 0;

        /** Create chat response container layout [Style] */
        this.responseContainerLayout = OverlayContainerFactory.getResponseTextContainer(context, DeviceDetailUtil.scaleDP(58), getContainerHeight());
        showStartState();
        /** Create chat response TextView */
        this.responseTextView = OverlayContainerFactory.getResponseTextView(context, getCustomFont());
        this.responseContainerLayout.addView(this.responseTextView);

        /* Construct all containers into linear layout. */
        ViewGroup icon = super.getOverlayIcon();
        // A View can have only one parent, so the inherited icon is detached from any existing
        // parent before it is added to the frame; addView would throw otherwise.
        ViewGroup parent = (ViewGroup) icon.getParent();
        if (parent != null) {
            parent.removeView(icon);
        }
        this.iconStatusContainerLayout.addView(icon);
        // Children are added left to right in row order (status, response, menu), and the row is
        // then added to the frame above the inherited icon.
        this.iconLinearLayout.addView(this.statusContainerLayout);
        this.iconLinearLayout.addView(this.responseContainerLayout);
        this.iconLinearLayout.addView(menuContainerLayout);
        this.iconStatusContainerLayout.addView(this.iconLinearLayout);

        // The bubble receives the finished outer frame as its host.
        this.ftueBubble = new FtueBubble(context, this.iconStatusContainerLayout, overlaySettings);
        this.ftueBubble.addFtueBubbleSlides();
    }

    @Override
    public OverlayIconState getIconState() {
        return iconState;
    }

    @Override
    public void setIconState(OverlayIconState state) {
        // ON, OFF and PAUSE fade the status container to transparent over 500 ms and change the
        // layout in the end action; any other state stops the timer at once and leaves the layout
        // unchanged.
        switch (state) {
            case ON:
                statusContainerLayout
                        .animate()
                        .withEndAction(() -> {
                    // Setting the base to now minus elapseTime makes the Chronometer show the
                    // stored time first: with elapseTime 30000 it starts at 00:30.
                    statusTextView.setBase(SystemClock.elapsedRealtime() - this.elapseTime);
                    statusTextView.start();
                    // recordingLayout restores both containers to full opacity after the fade.
                    recordingLayout();
                })
                        .alpha(0)
                        .setDuration(500)
                        .start();
                break;
            case OFF:
                statusContainerLayout
                        .animate()
                        .withEndAction(() -> {
                            // The timer stops before the start icon and start text replace the
                            // recording layout.
                            statusTextView.stop();
                            defaultVideoLayout(startString);
                        })
                        .alpha(0)
                        .setDuration(500)
                        .start();
                break;
            case PAUSE:
                statusContainerLayout
                        .animate()
                        .withEndAction(() -> {
                            statusTextView.stop();
                            pauseLayout(pauseString);
                        })
                        .alpha(0)
                        .setDuration(500)
                        .start();
                break;
            default:
                statusTextView.stop();
        }
        // The state is stored immediately, so getIconState reports the new state while the fade is
        // still running.
        this.iconState = state;
    }

    private void updateFrameLayoutParams() {
        final FrameLayout.LayoutParams paramsContainer = new FrameLayout.LayoutParams(getContainerWidth(), getContainerHeight());
        this.iconStatusContainerLayout.setLayoutParams(paramsContainer);
    }

    @Override
    public FrameLayout getOverlayIcon() {
        return this.iconStatusContainerLayout;
    }

    @Override
    public void updateMicVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden mic takes no space in the response area.
        this.micImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
    }

    @Override
    public void setElapseTime(long startTime) {
        // Only stored here; it takes effect the next time the state becomes ON.
        this.elapseTime = startTime;
    }

    @Override
    public int getContainerWidth() {
        return super.getContainerWidth();
    }

    /**
     * Swaps the status image for the stop image and the response text for the timer and mic, then
     * sets both containers fully opaque, all on the UI thread through UiThreadUtil.
     */
    private void recordingLayout() {
        UiThreadUtil.runOnUiThread(() -> {
            this.statusContainerLayout.removeAllViews();
            this.statusContainerLayout.addView(OverlayContainerFactory.getStopImageView(context));

            this.responseContainerLayout.removeAllViews();
            this.responseContainerLayout.addView(this.statusTextView);
            this.responseContainerLayout.addView(this.micImageView);
            this.responseContainerLayout.setAlpha(1);
            this.statusContainerLayout.setAlpha(1);
        });
    }
    /**
     * Shows the start icon and start text; the constructor calls it once to set the initial look.
     */
    private void showStartState() {
        UiThreadUtil.runOnUiThread(() -> {
            this.statusContainerLayout.removeAllViews();
            this.statusContainerLayout.addView(this.startIconImage);
            updateResponseMessage(this.startString);
        });
    }
    private void pauseLayout(final String message) {
        this.statusContainerLayout.removeAllViews();
        this.statusContainerLayout.addView(OverlayContainerFactory.getPauseImageView(context));
        updateResponseMessage(message);
    }
    private void defaultVideoLayout(final String message) {
        this.statusContainerLayout.removeAllViews();
        this.statusContainerLayout.addView(OverlayContainerFactory.getVideoStartImageView(context));
        updateResponseMessage(message);
    }
    /**
     * Shows the success icon with the message lowercased, so "Clip Saved" appears as "clip saved".
     */
    private void statusMessageLayout(final String message) {
        this.statusContainerLayout.removeAllViews();
        this.statusContainerLayout.addView(OverlayContainerFactory.getSuccessImageView(context));
        updateResponseMessage(message.toLowerCase());
    }

    /**
     * Fades out over 500 ms, shows the success layout, waits 1500 ms, then fades out again and
     * reverts to the start layout, about 2.5 s in all.
     */
    @Override
    public void showStatusMessage(final String message) {
        UiThreadUtil.runOnUiThread(() -> this.statusContainerLayout
                .animate()
                .withEndAction(() -> {
                    statusMessageLayout(message);
                    this.statusContainerLayout.postDelayed(() -> {
                        this.statusContainerLayout
                                .animate()
                                .withEndAction(() -> defaultVideoLayout(startString))
                                .alpha(0)
                                .setDuration(500)
                                .start();
                    }, 1500);
                })
                .alpha(0)
                .setDuration(500)
                .start());
    }

    @Override
    public void showErrorMessage(final String message) {
        // Unlike the other transitions, this one animates alpha to 1. It then swaps in the error
        // image and message and sets both containers fully opaque, so the error shows even when an
        // earlier fade left them transparent.
        UiThreadUtil.runOnUiThread(() -> this.statusContainerLayout
                .animate()
                .withEndAction(() -> {
                    updateResponseMessage(message);
                    this.statusContainerLayout.removeAllViews();
                    this.statusContainerLayout.addView(OverlayContainerFactory.getErrorImageView(context));
                    this.statusContainerLayout.setAlpha(1);
                    this.responseContainerLayout.setAlpha(1);
                })
                .alpha(1)
                .setDuration(500)
                .start());
    }
}
