/*
 * Shows a three-slide first-use tour in a rounded bubble placed under the icon area of a given
 * FrameLayout. addFtueBubbleSlides runs only when the settings say the tour has started and not
 * ended. It enlarges the container, builds the bubble and the three slide views, and shows the
 * slide at the current index. Each slide's button calls nextSlide, which swaps the shown slide on
 * the UI thread. Stepping past the third slide removes the bubble, restores the container's size
 * and records the end in the settings. The slide index is static, so all instances share it, and
 * only removeFtueBubbleSlides resets it.
 */
package com.amazon.muse.overlay;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.muse.R;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.FontType;

import static com.amazon.muse.utils.DeviceDetailUtil.scaleDP;
import static com.amazon.muse.utils.DeviceDetailUtil.scaleText;
import static com.facebook.react.bridge.UiThreadUtil.runOnUiThread;

public class FtueBubble {
    private static final MuseLog logger = Logger.getLogger(FtueBubble.class);
    /**
     * Fixed view id given to the bubble.
     */
    private static final int FTUE_BUBBLE_ID = 101;
    /**
     * The sizes below are in dp or sp and pass through scaleDP or scaleText before use.
     */
    private static final int FTUE_BUBBLE_SIZE = 264;
    private static final int FTUE_BUBBLE_HEIGHT = 160;
    private static final int DEFAULT_MARGIN = 4;
    private static final int DEFAULT_CORNER = 8;
    private static final int FTUE_BUBBLE_TEXT = 10;
    private static final int FTUE_BUBBLE_IMG = 100;
    private static final int FTUE_BUBBLE_BUTTON_W = 120;
    private static final int FTUE_BUBBLE_BUTTON_H = 30;
    private static final int FTUE_BUBBLE_BUTTON_TEXT = 16;
    private Context context;
    private OverlaySettings overlaySettings;
    private FrameLayout iconStatusContainerLayout;
    /**
     * The container's size, read once from its layout params; it places the bubble below the icon
     * area and is restored on removal.
     */
    private int containerHeight;
    private int containerWidth;
    /**
     * Index of the shown slide: 0 to 2 while the tour runs, 3 or more once it ends; static, so
     * shared by every instance.
     */
    private static int bubbleSlide = 0;
    private RelativeLayout bubble;
    private View bubbleSlide_1;
    private View bubbleSlide_2;
    private View bubbleSlide_3;

    public FtueBubble(Context context, FrameLayout iconStatusContainerLayout, OverlaySettings overlaySettings) {
        this.context = context;
        this.overlaySettings = overlaySettings;
        this.iconStatusContainerLayout = iconStatusContainerLayout;
        // The container must already carry layout params, since its size is read from them rather
        // than from a measured size.
        containerHeight = iconStatusContainerLayout.getLayoutParams().height;
        containerWidth = iconStatusContainerLayout.getLayoutParams().width;

        LayoutTransition transition = new LayoutTransition();
        // CHANGING animates the container as it grows and shrinks with the bubble.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        iconStatusContainerLayout.setLayoutTransition(transition);
    }

    public void addFtueBubbleSlides() {
        if (overlaySettings.startFtueBubble() && !overlaySettings.endFtueBubble()) {
            // For a container of height H, the new height is H plus scaled 164 dp, room for the
            // 160 dp bubble and its 4 dp gap; the width becomes the bubble width.
            updateFrameLayoutParams(scaleDP(FTUE_BUBBLE_SIZE), containerHeight + scaleDP(FTUE_BUBBLE_HEIGHT + DEFAULT_MARGIN));
            bubble = getFtueBubble();

            bubbleSlide_1 = getFTUEBubbleSlide(0);
            bubbleSlide_2 = getFTUEBubbleSlide(1);
            bubbleSlide_3 = getFTUEBubbleSlide(2);

            iconStatusContainerLayout.addView(bubble);
            // Passing true keeps the index, so this shows slide 0 or whichever slide the shared
            // index already points to.
            nextSlide(true);
        }
    }

    public void removeFtueBubbleSlides() {
        // The index is reset before removal so a later addFtueBubbleSlides starts at the first
        // slide.
        bubbleSlide = 0;
        iconStatusContainerLayout.removeView(bubble);
        updateFrameLayoutParams(containerWidth, containerHeight);
    }

    private void updateFrameLayoutParams(int width, int height) {
        // The new size is applied on the UI thread.
        runOnUiThread(() -> {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
            iconStatusContainerLayout.setLayoutParams(frameLayoutParams);
        });
    }

    private RelativeLayout getFtueBubble() {
        RelativeLayout bubble = new RelativeLayout(context);
        bubble.setId(FTUE_BUBBLE_ID);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        bubble.setLayoutTransition(transition);

        RelativeLayout.LayoutParams bubbleP = new RelativeLayout.LayoutParams(scaleDP(FTUE_BUBBLE_SIZE), scaleDP(FTUE_BUBBLE_HEIGHT));
        // The top margin places the bubble below the container's original height plus a 4 dp gap.
        bubbleP.setMargins(0, containerHeight + scaleDP(DEFAULT_MARGIN), 0, 0);
        bubble.setLayoutParams(bubbleP);

        makeRoundCorner(R.color.base01, scaleDP(DEFAULT_CORNER), bubble);

        return bubble;
    }

    private View getFTUEBubbleSlide(int slide) {
        TextView title;
        TextView description;
        ImageView picture;
        Button nextButton;
        LinearLayout pictureLayout;

        // Index 2 and any other value take the default case, the only one whose button reads
        // finish.
        switch (slide) {
            case 0:
                title = getFTUEBubbleTitle(R.string.muse_ftue_bubble_slide1_title);
                description = getFTUEBubbleDescription(R.string.muse_ftue_bubble_slide1_description);
                picture = getFtueBubbleImage(R.mipmap.ftue_bubble_1);
                nextButton = getFtueBubbleButton(false);
                break;
            case 1:
                title = getFTUEBubbleTitle(R.string.muse_ftue_bubble_slide2_title);
                description = getFTUEBubbleDescription(R.string.muse_ftue_bubble_slide2_description);
                picture = getFtueBubbleImage(R.mipmap.ftue_bubble_2);
                nextButton = getFtueBubbleButton(false);
                break;
            default:
                title = getFTUEBubbleTitle(R.string.muse_ftue_bubble_slide3_title);
                description = getFTUEBubbleDescription(R.string.muse_ftue_bubble_slide3_description);
                picture = getFtueBubbleImage(R.mipmap.ftue_bubble_3);
                nextButton = getFtueBubbleButton(true);
                break;
        }

        /* Picture */
        pictureLayout = new LinearLayout(context);
        pictureLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pictureP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pictureP.setMargins(scaleDP(12), scaleDP(8), scaleDP(12), scaleDP(13));
        pictureLayout.setLayoutParams(pictureP);
        pictureLayout.setGravity(Gravity.CENTER);
        pictureLayout.addView(picture);
        /* Content */
        RelativeLayout buttonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams buttonLayoutP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonLayoutP.setMargins(scaleDP(2), scaleDP(14), scaleDP(12), scaleDP(13));
        buttonLayout.setLayoutParams(buttonLayoutP);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        contentLayout.addView(title);
        contentLayout.addView(description);

        /* Button */
        nextButton.setOnClickListener((view) -> nextSlide());

        /* Final setup */
        buttonLayout.addView(contentLayout);
        // Every slide's button, wired above to nextSlide, advances the tour, including the finish
        // button, which ends it.
        buttonLayout.addView(nextButton);

        // A default horizontal LinearLayout: the picture column on the left, text and button on
        // the right.
        LinearLayout layout = new LinearLayout(context);
        layout.addView(pictureLayout);
        layout.addView(buttonLayout);
        return layout;
    }

    private void nextSlide() {
        nextSlide(false);
    }

    private void nextSlide(boolean keepCurrentBubble) {
        // Advance by one unless the caller wants the current slide shown again.
        if (!keepCurrentBubble) {
            bubbleSlide++;
        }

        switch (bubbleSlide) {
            case 0:
                swapSlides(null, bubbleSlide_1);
                break;
            case 1:
                swapSlides(bubbleSlide_1, bubbleSlide_2);
                break;
            case 2:
                swapSlides(bubbleSlide_2, bubbleSlide_3);
                break;
            // Any index past 2 removes the last slide and ends the tour; for example, finish on
            // index 2 makes the index 3.
            default:
                swapSlides(bubbleSlide_3, null);
                break;
        }
    }

    private void swapSlides(View viewToRemove, View viewToAdd) {
        runOnUiThread(() -> {
            if (viewToRemove != null) {
                bubble.removeView(viewToRemove);
            }

            if (viewToAdd != null) {
                bubble.addView(viewToAdd);
            } else {
                removeFtueBubbleSlides();
                overlaySettings.setEndFtueBubble(true);
            }
        });
    }

    public TextView getFTUEBubbleTitle(int title) {
        TextView ftueTitle = getFTUEBubbleText(title);
        ftueTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), FontType.EMBER_BOLD.getPath()));
        ftueTitle.setPadding(0, 0, 0, scaleDP(DEFAULT_MARGIN));
        ftueTitle.setAllCaps(true);
        return ftueTitle;
    }

    public TextView getFTUEBubbleDescription(int description) {
        TextView ftueBubbleDescription = getFTUEBubbleText(description);
        ftueBubbleDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), FontType.EMBER_MEDIUM.getPath()));
        return ftueBubbleDescription;
    }

    private TextView getFTUEBubbleText(int text) {
        TextView ftueBubbleText = new TextView(context);
        ftueBubbleText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text00, null));
        // floor trims the scaled size, for example 12.6 becomes 12 sp; the button text size is not
        // floored.
        ftueBubbleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Math.floor(scaleText(FTUE_BUBBLE_TEXT)));
        ftueBubbleText.setText(context.getString(text));
        return ftueBubbleText;
    }

    public ImageView getFtueBubbleImage(int pictureId) {
        ImageView ftueBubbleImage = new ImageView(context);
        ftueBubbleImage.setLayoutParams(new RelativeLayout.LayoutParams(scaleDP(FTUE_BUBBLE_IMG), scaleDP(FTUE_BUBBLE_IMG)));
        ftueBubbleImage.setImageResource(pictureId);
        return ftueBubbleImage;
    }

    public Button getFtueBubbleButton(boolean lastSlide) {
        Button nextButton = new Button(context);
        RelativeLayout.LayoutParams buttonP = new RelativeLayout.LayoutParams(scaleDP(FTUE_BUBBLE_BUTTON_W), scaleDP(FTUE_BUBBLE_BUTTON_H));
        // Aligned to the bottom of its RelativeLayout, so it sits below the text, which stays at
        // the top.
        buttonP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextButton.setLayoutParams(buttonP);
        nextButton.setTypeface(Typeface.createFromAsset(context.getAssets(), FontType.EMBER_BOLD.getPath()));
        nextButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text04, null));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaleText(FTUE_BUBBLE_BUTTON_TEXT));

        if (lastSlide) {
            nextButton.setText(context.getString(R.string.muse_finish));
        } else {
            nextButton.setText(context.getString(R.string.muse_next));
        }

        // Raw pixel padding, not scaled.
        nextButton.setPadding(1, 1, 1, 1);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ResourcesCompat.getColor(context.getResources(), R.color.brand00, null));
        gradientDrawable.setCornerRadius(scaleDP(6));
        nextButton.setBackground(gradientDrawable);

        return nextButton;
    }

    /**
     * color is a resource id resolved through the view's resources, and cornerRadius is in pixels.
     */
    public void makeRoundCorner(int color, int cornerRadius, View view) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ResourcesCompat.getColor(view.getResources(), color, null));
        gradientDrawable.setCornerRadius(cornerRadius);
        view.setBackground(gradientDrawable);
    }
}
