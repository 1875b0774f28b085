/*
 * Shows a floating overlay icon in its own system window and turns raw touches on it into drag,
 * tap, menu-press and long-press events for one InteractionEventListener, keeping the window
 * inside the screen. The constructor builds the layout params, the frame and the icon with its
 * touch listener. start then marks the icon visible and places it: the first placement adds the
 * frame to the WindowManager, and later ones update it. Dragging rewrites mParams.x/y directly,
 * and the listener hears the final position only on release. stop removes the window, and after
 * destroy clears the references, touches are ignored.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amazon.muse.gamerecall.AudioSetting;
import com.amazon.muse.helpers.Throttle;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.DeviceDetailUtil;

public class MuseOverlayIconLayer extends View {
    private final static MuseLog logger = Logger.getLogger(MuseOverlayIconLayer.class);

    // Supporting views
    private Context mContext;
    private FrameLayout mFrameLayout;
    private WindowManager mWindowManager;
    private InteractionEventListener mListener;

    private OverlayIcon overlayIcon;

    private DisplayMetrics displayMetrics;
    /**
     * True while mFrameLayout is attached to the WindowManager; it stops the frame from being
     * added twice or removed when absent.
     */
    private boolean addedOverlayLayout = false;

    // View state/params
    private WindowManager.LayoutParams mParams;

    /**
     * Set when the long-press runnable fires; the rest of that gesture's UP and MOVE events are
     * then consumed without acting.
     */
    private boolean triggeredLongPress = false;
    /**
     * True while a long-press runnable is pending on the handler, so it is removed at most once.
     */
    private boolean addedLongPressEvent = false;
    /**
     * Set by start and cleared by stop; positions computed while it is false are stored in mParams
     * but not pushed to the window.
     */
    private boolean overlayIconVisible = false;
    /**
     * System long-press delay in milliseconds, used as the post delay after ACTION_DOWN.
     */
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private MotionCaptureSetting motionCaptureSetting;
    private OverlaySettings overlaySettings;
    private final Throttle throttle;

    /**
     * Settings are stored before initWindowManager runs, because that method reads both to build
     * the icon.
     */
    public MuseOverlayIconLayer(
            Context context,
            MotionCaptureSetting motionCaptureSetting,
            OverlaySettings overlaySettings
    ) {
        super(context);
        mContext = context;
        this.motionCaptureSetting = motionCaptureSetting;
        this.overlaySettings = overlaySettings;
        throttle = new Throttle();
        initWindowManager();
    }

    public void setInteractionEventListener(InteractionEventListener eventListener) {
        mListener = eventListener;
    }

    public void removeInteractionEventListener() {
        mListener = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait are reported, and the old orientation passed is always the
        // opposite of the new one; any other orientation value produces no callback.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mListener.onOrientationChanged(Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mListener.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT);
        }
    }

    public void start(int xVal, int yVal) {
        overlayIconVisible = true;
        updateDisplayMetrics();
        setInitialIconPosition(xVal, yVal);
    }

    public void stop() {
        // Removing only when added keeps WindowManager.removeView from being called for a view it
        // does not hold, so calling stop twice is harmless.
        if (addedOverlayLayout) {
            addedOverlayLayout = false;
            mWindowManager.removeView(mFrameLayout);
        }
        overlayIconVisible = false;
    }

    /**
     * Clears references without detaching the window, so stop should run first; after this the
     * touch listener returns false on every event.
     */
    public void destroy() {
        mContext = null;
        mFrameLayout = null;
        mWindowManager = null;
        mListener = null;
        mParams = null;
        displayMetrics = null;
    }

    public OverlayIcon getOverlayIcon() {
        return overlayIcon;
    }

    private void initWindowManager() {
        // Wrap-content window of type TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY
        // from O on. FLAG_NOT_TOUCH_MODAL passes touches outside the icon to windows behind it,
        // and FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Only horizontal gravity is set, so x counts from the left edge and y is an offset from
        // the vertical centre; this is why setIconPosition clamps y symmetrically around zero.
        mParams.gravity = Gravity.LEFT;

        displayMetrics = new DisplayMetrics();

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        updateDisplayMetrics();

        // Build frame layout
        mFrameLayout = new FrameLayout(mContext);

        // Add overlay icon
        overlayIcon = MuseOverlayIconFactory.getOverlayIcon(mContext, motionCaptureSetting, overlaySettings);

        // Without an icon the method returns early, leaving the frame empty and no touch listener
        // installed.
        if (overlayIcon == null) {
            logger.c("Overlay icon instantiation failed.", new Metric(MetricNS.OVERLAY_ICON, MetricResult.ERROR, "initialization.invalid.mode"));
            return;
        }
        overlayIcon.setIconSize(overlaySettings.getIconSize());
        overlayIcon.setAlpha(overlaySettings.getIconTransparency());
        // The mic indicator shows for every audio setting except NO_AUDIO.
        overlayIcon.updateMicVisibility(!AudioSetting.NO_AUDIO.equals(motionCaptureSetting.getAudioSetting()));

        // The handler uses the looper of the constructing thread, so the long-press runnable runs
        // on that thread.
        final Handler handler = new Handler();
        final Runnable mLongPressed = () -> {
            triggeredLongPress = true;
            if (mListener != null) {
                logger.i("Overlay icon long pressed event occurred.");
                mListener.onIconLongPress();
            }
        };

        overlayIcon.setOnTouchListener(new OnTouchListener() {
            private boolean isOverlayMoved;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mParams == null) {
                    return false;
                }
                switch (event.getAction()) {
                    // Records the window position and the raw screen touch point as the drag
                    // origin, then schedules the long-press check. Raw coordinates are used
                    // because the window itself moves during a drag.
                    case MotionEvent.ACTION_DOWN:
                        logger.v("Received ACTION_DOWN event: - ( " + event.getRawX() + ", " + event.getRawY() + " )");
                        initialX = getIconPositionX();
                        initialY = getIconPositionY();
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        handler.postDelayed(mLongPressed, longPressTimeout);
                        addedLongPressEvent = true;
                        triggeredLongPress = false;
                        isOverlayMoved = false;
                        return true;

                    case MotionEvent.ACTION_UP:
                        logger.v("Received ACTION_UP event: - ( " + event.getRawX() + ", " + event.getRawY() + " )");
                        // A gesture that has already fired a long press ends here, with no tap or
                        // move report.
                        if (triggeredLongPress) {
                            return true;
                        }
                        if (addedLongPressEvent) {
                            handler.removeCallbacks(mLongPressed);
                            addedLongPressEvent = false;
                        }
                        // A drag reports its final position once, on release; a plain tap is
                        // handled according to the icon state.
                        if (isOverlayMoved) {
                            onIconMoved(getIconPositionX(), getIconPositionY());
                        } else {
                                if (mListener != null) {
                                    switch (overlayIcon.getIconState()) {
                                        // INERT and SUCCESS ignore taps, ON, OFF and PAUSE split
                                        // on where the tap landed, and every other state opens the
                                        // menu.
                                        case INERT:
                                        case SUCCESS:
                                            break;
                                        case ON:
                                        case OFF:
                                        case PAUSE:
                                            throttle.execute(1000, () -> {
                                                // Taps in the left 75% of the container are icon
                                                // clicks and the rest are menu presses. For a 200 px
                                                // container, x = 140 gives 70 and clicks, while x =
                                                // 160 gives 80 and opens the menu. A click is
                                                // dropped if the state has become ERROR.
                                                if ((event.getX() / overlayIcon.getContainerWidth()) * 100F < 75D) {
                                                    if (overlayIcon.getIconState() != OverlayIconState.ERROR) {
                                                        logger.i("Overlay icon pressed event occurred.");
                                                        mListener.onIconClicked();
                                                    }
                                                } else {
                                                    logger.i("Overlay menu pressed event occurred.");
                                                    mListener.onIconMenuPress();
                                                }
                                                return null;
                                            });
                                            break;
                                        default:
                                            mListener.onIconMenuPress();
                                            break;
                                    }
                                }
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (triggeredLongPress) {
                            return true;
                        }
                        float xval = event.getRawX();
                        float yval = event.getRawY();
                        logger.v("Received ACTION_MOVE event: - ( " + xval + ", " + yval + " )");
                        // Movement over 20 px turns the gesture into a drag and cancels the
                        // pending long press; the x test applies only while no drag has started,
                        // and the y test applies on every move.
                        if ((!isOverlayMoved && Math.abs(xval - initialTouchX) > 20) || Math.abs(yval - initialTouchY) > 20) {
                            isOverlayMoved = true;
                            synchronized (this) {
                                if (addedLongPressEvent) {
                                    handler.removeCallbacks(mLongPressed);
                                    addedLongPressEvent = false;
                                }
                            }
                        }
                        if (isOverlayMoved) {
                            logger.i("Overlay icon move event occurred.");
                            // The new position is the drag origin plus the raw finger delta: with
                            // the window at (500, 0), a touch down at (600, 900) and the finger
                            // now at (650, 880), it becomes (550, -20). The listener is not told
                            // until ACTION_UP.
                            setIconPosition(initialX + (int) (xval - initialTouchX), initialY + (int) (yval - initialTouchY), false, false);
                        }
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture drops the pending long press; because the switch
                        // breaks out and the method returns false, the event is left unconsumed.
                        handler.removeCallbacks(mLongPressed);
                        addedLongPressEvent = false;
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // Add views
        mFrameLayout.addView(overlayIcon.getOverlayIcon());
    }

    private void onIconMoved(final int xval, final int yval) {
        if (mListener != null) {
            // Real metrics cover the full display including system bars, and they are refreshed
            // here so the listener gets the current width and height after any rotation.
            updateDisplayMetrics();
            mListener.onIconMoved(xval, yval, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }

    private void updateDisplayMetrics() {
        mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
    }

    private void setInitialIconPosition(final int xval, final int yval) {
        logger.i("Set overlay icon's initial position to (xVal: " + xval + ", yVal: " + yval + ")");
        // Initial placement notifies the listener and is flagged as rotated; the drag path passes
        // false for both.
        setIconPosition(xval, yval, true, true);
    }

    /**
     * Clamps the requested point to the screen and writes it into mParams. It then attaches or
     * updates the window when visible, and sets the icon's internal gravity by which half of the
     * screen the icon sits in.
     */
    private void setIconPosition(final int xval, final int yval, final boolean updateListener, final boolean isRotated) {
        logger.i("Set overlay icon position to (xVal: " + xval + ", yVal: " + yval + ")");
        final int OFFSET = 20;   // Buffer offset from the display edges

        final int ICON_SIZE = overlayIcon.getIconContainerSize() / 2;
        DisplayMetrics metrics = DeviceDetailUtil.getDisplayMetricsFromContext();

        // x runs from 0 up to the width minus half the icon container minus the 20 px buffer: a
        // 1080 px wide screen with a 120 px container gives MAX_X_SIZE = 1080 - 60 - 20 = 1000.
        final int MAX_X_SIZE = metrics.widthPixels - ICON_SIZE - OFFSET;

        int updatedXVal = xval;
        if (xval < 0) {
            updatedXVal = 0;
        } else if (xval >= MAX_X_SIZE) {
            updatedXVal = MAX_X_SIZE;
        }

        // Because y is centre-relative, it is clamped to plus or minus half the free height: a
        // 1920 px tall screen with an 80 px container gives MAX_Y_SIZE = 920, so y = -1000 becomes
        // -920.
        final int MAX_Y_SIZE = (metrics.heightPixels - overlayIcon.getContainerHeight()) / 2;

        int updatedYVal = yval;
        if (yval < -(MAX_Y_SIZE)) {
            updatedYVal = -(MAX_Y_SIZE);
        } else if (yval > MAX_Y_SIZE) {
            updatedYVal = MAX_Y_SIZE;
        }

        int gravity = Gravity.LEFT;
        // An icon in the left half, midpoint included, gets Gravity.RIGHT, and one further right
        // keeps Gravity.LEFT: with width 1080, x = 540 gives RIGHT and x = 541 gives LEFT.
        if (updatedXVal <= metrics.widthPixels / 2) {
            gravity = Gravity.RIGHT;
        }

        mParams.x = updatedXVal;
        mParams.y = updatedYVal;
        // The window is added on the first visible placement and only updated after that; while
        // the icon is hidden, the position waits in mParams until start.
        if (overlayIconVisible) {
            if (addedOverlayLayout) {
                mWindowManager.updateViewLayout(mFrameLayout, mParams);
            } else {
                mWindowManager.addView(mFrameLayout, mParams);
                addedOverlayLayout = true;
            }
        }

        overlayIcon.setIconGravity(gravity);

        if (updateListener) {
            // Reports the clamped position rather than the requested one, together with the
            // metrics used for clamping.
            mListener.onIconMoved(getIconPositionX(), getIconPositionY(), metrics.widthPixels, metrics.heightPixels);
        }
    }

    private int getIconPositionX() {
        logger.d("Overlay icon position - xVal: " + mParams.x);
        return mParams.x;
    }

    private int getIconPositionY() {
        logger.d("Overlay icon position - yVal: " + mParams.y);
        return mParams.y;
    }


    /**
     * <p>
     * Interface to receive updates about user interactions with overlay UI components
     * </p>
     */
    public interface InteractionEventListener {

        /**
         * The position is the window's clamped x and centre-relative y, given with the display
         * width and height in pixels.
         */
        void onIconMoved(final int xVal, final int yVal, final int displayWidth, final int displayHeight);

        void onIconClicked();

        void onIconLongPress();
        void onIconMenuPress();

        /**
         * Both values are Configuration orientation constants.
         */
        void onOrientationChanged(final int oldOrientation, final int newOrientation);
    }
}
