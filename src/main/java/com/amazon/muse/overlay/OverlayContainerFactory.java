/*
 * Builds the overlay's views in code: each static method returns a new, fully styled
 * RelativeLayout, ImageView, TextView or Chronometer for the given Context, and the caller
 * attaches it. Containers take their size from the caller, while icons and text take sizes from
 * DeviceDetailUtil scaling calls. Some views get fixed ids (3 for the chronometer, 4 for the mic,
 * 5 for the menu icon) so RelativeLayout rules can position siblings against them.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.muse.R;
import com.amazon.muse.utils.DeviceDetailUtil;

public class OverlayContainerFactory {

    public static RelativeLayout.LayoutParams getRelativeLayout(int x, int y) {
        return new RelativeLayout.LayoutParams(x, y);
    }

    /**
     * Creates an empty sx by sy container whose gravity centres children vertically and pushes
     * them to the left edge.
     */
    public static RelativeLayout getResponseTextContainer(Context context, int sx, int sy) {
        RelativeLayout  responseTextContainer = new RelativeLayout (context);
        RelativeLayout.LayoutParams responseTxtLayoutParams = getRelativeLayout(sx,sy);
        responseTextContainer.setLayoutParams(responseTxtLayoutParams);
        responseTextContainer.setVerticalGravity(Gravity.CENTER);
        responseTextContainer.setHorizontalGravity(Gravity.LEFT);
        return responseTextContainer;
    }

    /**
     * Uses the same sizing as getResponseTextContainer, but gravity pushes children to the right,
     * and the menu icon from getMenuImageView is already added, so each call builds a new icon.
     */
    public static RelativeLayout getMenuLayout(Context context, int sx, int sy) {
        RelativeLayout  rootContainer = new RelativeLayout (context);
        RelativeLayout.LayoutParams relLayoutParam = getRelativeLayout(sx,sy);
        rootContainer.setLayoutParams(relLayoutParam);
        rootContainer.setVerticalGravity(Gravity.CENTER);
        rootContainer.setHorizontalGravity(Gravity.RIGHT);
        ImageView menuIcon = getMenuImageView(context);
        rootContainer.addView(menuIcon);
        return rootContainer;
    }

    public static ImageView getMenuImageView(Context context) {
        ImageView menuImageView = new ImageView(context);
        ViewGroup.LayoutParams menuImageViewParams = new RelativeLayout.LayoutParams(
                DeviceDetailUtil.scaleDP(10),
                DeviceDetailUtil.scaleDP(10));
        // Fixed id 5 lets RelativeLayout rules in the same parent anchor on this icon; another
        // sibling with id 5 would make such rules ambiguous.
        menuImageView.setId(5);
        menuImageView.setContentDescription(context.getString(R.string.overlay_menu_accessibility_text));
        menuImageView.setImageResource(R.drawable.ic_hamburger);
        menuImageView.setLayoutParams(menuImageViewParams);
        return menuImageView;
    }

    /**
     * Returns a wrap-content text view in the text00 colour and the caller's typeface; size and
     * height match the chronometer from getVideoModeStatusTextView, but letter spacing differs
     * (0.02 here, 0.05 there).
     */
    public static TextView getResponseTextView(Context context, Typeface typeface) {
        TextView responseTextView = new TextView(context);
        ViewGroup.LayoutParams responseTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        responseTextView.setLayoutParams(responseTextViewParams);
        responseTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text00, null));
        responseTextView.setGravity(Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_SP makes the scaled value count as scale-independent pixels, so the user's
        // font size setting still applies on top.
        responseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceDetailUtil.scaleText(9));
        responseTextView.setHeight(DeviceDetailUtil.scaleDP(20));
        responseTextView.setLetterSpacing(0.02F);
        responseTextView.setTypeface(typeface);
        return responseTextView;
    }

    /**
     * The status icon getters below only pick a drawable; getStatusImageView gives each the same
     * scaleDP(12) square size.
     */
    public static ImageView getSuccessImageView(Context context) {
        return getStatusImageView(context, R.drawable.ic_checkicon);
    }

    public static ImageView getErrorImageView(Context context) {
        return getStatusImageView(context, R.drawable.ic_erroricon);
    }

    public static ImageView getStopImageView(Context context) {
        return OverlayContainerFactory.getStatusImageView(context, R.drawable.ic_stopicon);
    }

    public static ImageView getPauseImageView(Context context) {
        return OverlayContainerFactory.getStatusImageView(context, R.drawable.ic_pauseicon);
    }

    public static ImageView getGameRecallStatusForegroundImageView(Context context) {
        return OverlayContainerFactory.getStatusImageView(context, R.drawable.ic_recall_status);
    }

    /**
     * Builds the same view as getStatusImageView(context, R.drawable.ic_stopicon), which
     * getStopImageView also returns.
     */
    public static ImageView getVideoModeStatusOffImageView(Context context) {
        ImageView view = new ImageView(context);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(DeviceDetailUtil.scaleDP(12), DeviceDetailUtil.scaleDP(12));
        view.setImageResource(R.drawable.ic_stopicon);
        view.setLayoutParams(params);
        return view;
    }

    public static ImageView getStatusImageView(Context context, int drawableResId) {
        ImageView view = new ImageView(context);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(DeviceDetailUtil.scaleDP(12), DeviceDetailUtil.scaleDP(12));
        view.setImageResource(drawableResId);
        view.setLayoutParams(params);
        return view;
    }

    public static ImageView getVideoStartImageView(Context context) {
        return OverlayContainerFactory.getStatusImageView(context, R.drawable.ic_video_start);
    }

    /**
     * Builds the elapsed-time display as a Chronometer rather than a plain TextView, so the widget
     * itself redraws the running time once started.
     */
    public static Chronometer getVideoModeStatusTextView(Context context, Typeface typeface) {
        float leftRightPadding = context.getResources().getDimension(R.dimen.overlay_status_left_right_padding);
        float topBottomPadding = context.getResources().getDimension(R.dimen.overlay_status_top_bottom_padding);
        // Width is fixed at scaleDP(50) rather than wrapping, so the width stays the same as the
        // shown digits change.
        int maximumWidth = DeviceDetailUtil.scaleDP(50);
        RelativeLayout.LayoutParams responseTextViewParams = new RelativeLayout.LayoutParams(maximumWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Chronometer chronometer = new Chronometer(context);
        // Id 3 is fixed, so a mic icon built with getMicImageView(context, 3) would sit below this
        // chronometer.
        chronometer.setId(3);
        chronometer.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.text00, null));
        chronometer.setGravity(Gravity.CENTER_VERTICAL);
        chronometer.setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceDetailUtil.scaleText(9));
        chronometer.setHeight(DeviceDetailUtil.scaleDP(20));
        chronometer.setLetterSpacing(0.05F);
        chronometer.setTypeface(typeface);
        chronometer.setLayoutParams(responseTextViewParams);
        return chronometer;
    }

    /**
     * Places the mic icon below the sibling whose id is passed in and aligns their right edges;
     * these rules resolve only when both views share one RelativeLayout parent.
     */
    public static ImageView getMicImageView(Context context, int id) {
        ImageView micImageView = new ImageView(context);
        RelativeLayout.LayoutParams micLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        micLayoutParams.addRule(RelativeLayout.BELOW, id);
        micLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
        micImageView.setLayoutParams(micLayoutParams);
        // Fixed id 4 differs from the 3 and 5 used for the chronometer and menu icon.
        micImageView.setId(4);
        micImageView.setImageResource(R.mipmap.mic_on);
        return micImageView;
    }
}
