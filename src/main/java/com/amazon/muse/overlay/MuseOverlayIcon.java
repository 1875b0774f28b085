/*
 * Base overlay icon: a frame of 94 by 20 scaled dp that holds a MuseOverlayIconView. It also
 * provides package-visible status and response containers and a helper that rewrites the response
 * label, which subclasses fill in and use. Alpha and size changes run on the UI thread against
 * whatever frame getOverlayIcon returns, so subclass outer frames get the same handling. State,
 * timer, gravity and mic requests only log here, and status and error messages appear as short
 * toasts.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.amazon.muse.utils.FontType;
import com.facebook.react.bridge.UiThreadUtil;

public class MuseOverlayIcon implements OverlayIcon {

    private static final MuseLog logger = Logger.getLogger(MuseOverlayIcon.class);

    private MuseOverlayIconView iconView;
    private FrameLayout frameLayout;
    private int scaledHeight;
    private int scaledWidth;
    private Context context;

    private Typeface customFont;

    /**
     * Left null here; a subclass must assign both the status and the response container before
     * updateResponseMessage runs, because it dereferences both.
     */
    RelativeLayout statusContainerLayout;
    RelativeLayout responseContainerLayout;
    TextView responseTextView;

    public MuseOverlayIcon(Context context) {
        this.context = context;
        initScaledHeight();
        initScaledWidth();
        iconView = new MuseOverlayIconView(context, scaledHeight, scaledWidth, DeviceDetailUtil.scaleDP(8));
        // Loaded once from assets and passed to every response text view.
        customFont = Typeface.createFromAsset(context.getAssets(), FontType.EMBER_MEDIUM.getPath());
        frameLayout = new FrameLayout(context);
        // The frame is exactly the scaled width and height; getContainerWidth and
        // getContainerHeight report these same numbers.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight));
        frameLayout.addView(iconView);
    }

    private void initScaledHeight() {
        scaledHeight = DeviceDetailUtil.scaleDP(20);
    }

    private void initScaledWidth() {
        scaledWidth = DeviceDetailUtil.scaleDP(94);
    }

    RelativeLayout.LayoutParams getRelativeLayout(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /**
     * Builds a new text view on every call instead of reusing one, then sets both containers fully
     * opaque, which undoes any fade a subclass ran before the swap.
     */
    void updateResponseMessage(String s) {
        logger.d("Showing status message on icon = " + s);
        responseContainerLayout.removeAllViews();
        responseTextView = OverlayContainerFactory.getResponseTextView(context, getCustomFont());
        responseTextView.setText(s);
        responseContainerLayout.addView(responseTextView);
        responseContainerLayout.setAlpha(1f);
        statusContainerLayout.setAlpha(1f);
    }

    public Typeface getCustomFont() {
        return customFont;
    }

    @Override
    public void setAlpha(float transparency) {
        // Applied to getOverlayIcon(), so in a subclass the overridden outer frame is the one
        // faded.
        UiThreadUtil.runOnUiThread(() -> getOverlayIcon().setAlpha(transparency));
    }

    /**
     * Scales the icon from its top-left corner by the size against the DEFAULT size. The frame
     * keeps its own size for its parts; its margins give the window the scaled size.
     */
    @Override
    public void setIconSize(OverlayIconSize iconSize) {
        // Ratio against DEFAULT: if getSize gave 150 and DEFAULT gave 100, scale is 1.5; equal
        // sizes give 1 and zero margins.
        float scale = (float) iconSize.getSize() / OverlayIconSize.DEFAULT.getSize();
        UiThreadUtil.runOnUiThread(() -> {
            FrameLayout icon = getOverlayIcon();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
            // The right and bottom margins grow by the extra size. At scale 1.5 a 200 px wide
            // frame gets a 100 px right margin, truncated by the int cast. Below 1 the margins go
            // negative.
            params.setMargins(0, 0, (int) (params.width * (scale - 1)), (int) (params.height * (scale - 1)));
            icon.setPivotX(0);
            icon.setPivotY(0);
            icon.setScaleX(scale);
            icon.setScaleY(scale);
            // Setting the params again requests a layout pass, so the new margins take effect.
            icon.setLayoutParams(params);
        });
    }

    @Override
    public void setIconState(OverlayIconState state) {
        // Plain overlay icon don't have any states
        logger.d("Invalid request as plain overlay icon doesn't have any state.");
    }

    @Override
    public FrameLayout getOverlayIcon() {
        return frameLayout;
    }

    @Override
    public int getContainerWidth() {
        return scaledWidth;
    }

    @Override
    public int getContainerHeight() {
        return scaledHeight;
    }


    @Override
    public void setElapseTime(long elapseTime) {
        logger.d("Invalid request as plain overlay icon doesn't have timer.");
    }

    @Override
    public void setIconGravity(int gravity) {
        logger.d("Invalid request as plain overlay icon doesn't change its position with gravity.");
    }

    @Override
    public void updateMicVisibility(boolean visibility) {
        logger.d("Invalid request as plain overlay icon doesn't have mic.");
    }

    @Override
    public int getIconContainerSize() {
        // Reports the scaled width as the container size.
        return scaledWidth;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        // The listener goes on the inner icon view, not on the frame that getOverlayIcon returns.
        iconView.setOnTouchListener(touchListener);
    }


    @Override
    public void showStatusMessage(String status) {
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorMessage(String error) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorMessage(int error) {
        // Resolves the string resource and sends it through the String overload, so subclasses
        // that override that overload show it their own way instead of as a toast.
        showErrorMessage(context.getString(error));
    }
}
