/*
 * Shows a camera preview in a floating overlay window that can be dragged and tapped. The
 * constructor builds the window parameters and a frame layout around the preview view. start
 * attaches that layout and positions it, stop detaches it and stops the preview, and destroy drops
 * references. The position lives in the shared LayoutParams x and y, which drags update after
 * clamping to the screen. A tap toggles the preview between the DEFAULT and MAX sizes and
 * recenters or restores it, and the listener is told about taps and final positions.
 */
package com.amazon.muse.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amazon.muse.helpers.Throttle;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.DeviceDetailUtil;

public class CameraOverlayLayer extends View {

    private static final MuseLog logger = Logger.getLogger(CameraOverlayLayer.class);

    private Context mContext;
    private FrameLayout mFrameLayout;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private DisplayMetrics displayMetrics;
    /**
     * Where the small preview sat when it was last enlarged, so the next tap can put it back; it
     * is set on each enlarge.
     */
    private Point smallCameraPosition = null;
    private CameraInteractionEventListener mListener;
    private CameraPreview cameraPreview;
    /**
     * Current size mode: getCameraSize multiplies the screen width by its factor, and a tap
     * toggles it between DEFAULT and MAX.
     */
    private OverlayCameraSize cameraPreviewSize;
    /**
     * True while the frame layout is attached to the window manager, so start adds it and stop
     * removes it at most once per cycle; adding an already attached view would make the window
     * manager throw.
     */
    private boolean cameraPreviewAvailable = false;
    private final Throttle throttle;
    
    public CameraOverlayLayer(Context context,
                              CameraInteractionEventListener listener,
                              MotionCaptureSetting motionCaptureSetting,
                              OverlaySettings overlaySettings) {
        super(context);

        this.mContext = context;
        this.mListener = listener;
        this.cameraPreviewSize = OverlayCameraSize.DEFAULT;
        this.throttle = new Throttle();

        // Must run after cameraPreviewSize is set, since building the preview calls getCameraSize,
        // which reads it.
        initWindowManager();
    }

    /**
     * Passing -1 for both coordinates places the camera at its default spot; other values are
     * clamped to the screen.
     */
    public void start(int xVal, int yVal) {

        if (mWindowManager != null && !cameraPreviewAvailable) {
            mWindowManager.addView(mFrameLayout, mParams);
            cameraPreviewAvailable = true;
        }

        updateDisplayMetrics();
        setInitialCameraPosition(xVal, yVal);
        cameraPreview.onCameraPreviewStart();
    }

    public void stop() {
        if (mWindowManager != null && cameraPreviewAvailable) {
            cameraPreviewAvailable = false;
            mWindowManager.removeView(mFrameLayout);
        }
        if(cameraPreview != null) {
            cameraPreview.onCameraPreviewStop();
        }
    }


    /**
     * Only drops references; it neither removes the window nor stops the preview, so stop belongs
     * before it.
     */
    public void destroy() {
        mContext = null;
        mFrameLayout = null;
        mWindowManager = null;
        mListener = null;
        mParams = null;
        displayMetrics = null;
    }
    
    private void initWindowManager() {
        // Devices before O use TYPE_PHONE, and O onward use TYPE_APPLICATION_OVERLAY, the type
        // overlay windows need there. NOT_TOUCH_MODAL passes touches outside the window to
        // whatever is beneath, and NOT_FOCUSABLE keeps key input with the app underneath.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // With only LEFT gravity, x is measured from the left edge and y is an offset from the
        // vertical center. That is why setCameraPosition clamps y symmetrically around zero, and
        // why a y of 0 means vertically centered.
        mParams.gravity = Gravity.LEFT;
        displayMetrics = new DisplayMetrics();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        updateDisplayMetrics();

        mFrameLayout = new FrameLayout(mContext);

        cameraPreview = new CameraPreview(mContext, getCameraSize());
        if(cameraPreview == null) {
            logger.c("Overlay camera instantiation failed.",
                    new Metric(MetricNS.OVERLAY_CAMERA, MetricResult.ERROR, "initialization.invalid.mode"));
            return;
        }

        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            // Anchors captured at ACTION_DOWN; every move is computed from these rather than from
            // the previous move event.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private boolean isCameraMoved;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        logger.v("Received ACTION_DOWN event: - ( " +
                                event.getRawX() + ", " +
                                event.getRawY() + " )"
                        );

                        // Remember the camera's initial position.
                        initialX = getCameraPositionX();
                        initialY = getCameraPositionY();

                        // Get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        // No camera moving so far.
                        isCameraMoved = false;

                        // Return True to take all following events
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getRawX();
                        float moveY = event.getRawY();

                        logger.v("Received ACTION_MOVE event: - ( " +
                                moveX + ", " +
                                moveY + " )"
                        );

                        // A drag begins once the finger is more than 10 px from the down point on
                        // either axis. The flag then stays true until the next ACTION_DOWN, so a
                        // tap with slight jitter still counts as a click.
                        if ((!isCameraMoved && Math.abs(moveX - initialTouchX) > 10) ||
                                Math.abs(moveY - initialTouchY) > 10 )
                        {
                            isCameraMoved = true;
                        }

                        // Calculate the offset parameters.
                        if (isCameraMoved) {
                            logger.i("Overlay camera move event occurred.");

                            // Example: with the window at x 100, a finger down at raw x 500 and
                            // now at 540 gives an xVal of 140 before clamping. updateUI is false,
                            // so the listener is not told about each intermediate move.
                            final int xVal = initialX + (int) (moveX - initialTouchX);
                            final int yVal = initialY + (int) (moveY - initialTouchY);
                            setCameraPosition(xVal, yVal, false);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:

                        logger.v("Received ACTION_UP event: - ( " +
                                event.getRawX() + ", " +
                                event.getRawY() + " )"
                        );

                        // After a drag, the listener hears the final, clamped position once.
                        if (isCameraMoved)
                            onCameraMoved(getCameraPositionX(), getCameraPositionY());
                        // The touch event is converted to camera clicked event.
                        else {
                            if (mListener != null) {
                                logger.i("Overlay camera pressed event occurred.");
                                throttle.execute(500, () -> {
                                    Point position;
                                    DisplayMetrics displayMetrics = DeviceDetailUtil.getDisplayMetrics();

                                    // The camera is in the small size, enlarge it.
                                    if (cameraPreviewSize == OverlayCameraSize.DEFAULT) {

                                        // Update the small camera position
                                        smallCameraPosition = new Point(initialX, initialY);
                                        // The mode is switched before getCameraSize so the new
                                        // size uses the MAX factor; the restore point is the
                                        // position at touch down.
                                        cameraPreviewSize = OverlayCameraSize.MAX;

                                        // Update the preview size of the camera view.
                                        Size cameraSize = getCameraSize();
                                        cameraPreview.updatePreviewSize(cameraSize);

                                        // Update the camera overlay position
                                        if (DeviceDetailUtil.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                            // Centers the enlarged preview horizontally, with y 0
                                            // meaning vertically centered; on a 1080 px wide
                                            // screen with a 900 px wide preview, x is 90.
                                            position = new Point(
                                                    (displayMetrics.widthPixels - cameraSize.getWidth()) / 2,
                                                        0
                                            );

                                        } else {
                                            // In landscape, the horizontal extent comes from the
                                            // height of the optimal preview size for the new
                                            // camera size rather than from cameraSize itself.
                                            Size previewSize = cameraPreview.getOptimalPreviewSize(cameraSize);
                                            position = new Point(
                                                    (displayMetrics.widthPixels - previewSize.getHeight()) / 2,
                                                        0
                                            );
                                        }

                                    } else {
                                        cameraPreviewSize = OverlayCameraSize.DEFAULT;
                                        cameraPreview.updatePreviewSize(getCameraSize());
                                        // The mode starts at DEFAULT, so the first tap always
                                        // enlarges and sets smallCameraPosition; every restore
                                        // after that has a value.
                                        position = smallCameraPosition;
                                    }

                                    if (position != null) {
                                        // Goes straight to updateCameraPosition and skips
                                        // setCameraPosition's clamps; with updateUI true, the
                                        // listener is told the new position.
                                        updateCameraPosition(position.x, position.y, true);
                                    }

                                    mListener.onCameraClicked();
                                    return null;
                                });
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // The frame layout wraps the preview's view, and start attaches this layout, not the
        // preview, to the window manager.
        mFrameLayout.addView(cameraPreview.getCameraView());
    }

    private void onCameraMoved(int xVal, int yVal) {
        if (mListener != null) {
            mListener.onCameraMoved(xVal, yVal);
        }
    }

    private void updateDisplayMetrics() {
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        }
    }

    private void setInitialCameraPosition(int xVal, int yVal) {
        logger.i("Set overlay camera's initial position to (xVal: "+ xVal + ", yVal: " + yVal + ")");

        DisplayMetrics displayMetrics = DeviceDetailUtil.getDisplayMetrics();
        Size cameraCenter = getCameraCenter();

        int cameraMaxX = displayMetrics.widthPixels - cameraCenter.getWidth();

        // Example: a 1080 by 1920 screen with a 300 by 400 preview gives a center of 150 by 200,
        // so x is 930 and y is 960 - 200 = 760, the lowest spot the clamp allows.
        if (xVal == -1 && yVal == -1) {
            xVal = cameraMaxX;
            yVal = (displayMetrics.heightPixels / 2) - cameraCenter.getHeight();
        }

        setCameraPosition(xVal, yVal, true);
    }

    private void setCameraPosition(int xVal, int yVal,boolean updateUI) {
        logger.i("SetCameraPosition: (xVal: "+ xVal + ", yVal: " + yVal + ")");

        DisplayMetrics displayMetrics = DeviceDetailUtil.getDisplayMetrics();
        Size cameraCenter = getCameraCenter();

        // Check x positions
        int cameraMaxX = displayMetrics.widthPixels - cameraCenter.getWidth();
        // x is kept between 0 and the screen width minus half the preview width; with the numbers
        // above, that is 0 to 930.
        if(xVal < 0) {
            xVal = 0;
        }
        else if (xVal >= cameraMaxX) {
            xVal = cameraMaxX;
        }

        // Check y positions
        int cameraMaxY = (displayMetrics.heightPixels / 2) - cameraCenter.getHeight();
        // y is kept within plus or minus (half the screen height minus half the preview height)
        // around the vertical center, for example -760 to 760 for a 1920 px screen and a 400 px
        // preview.
        int cameraMinY = -cameraMaxY;
        if (yVal <= cameraMinY)
            yVal = cameraMinY;
        else if (yVal >= cameraMaxY)
            yVal = cameraMaxY;

        updateCameraPosition(xVal, yVal, updateUI);
    }

    private void updateCameraPosition(int xVal, int yVal, boolean updateUI) {
        // mParams holds the window position shared with getCameraPositionX/Y and the touch
        // handler. The layout is only pushed while a window manager is still held, that is, before
        // destroy.
        mParams.x = xVal;
        mParams.y = yVal;
        if(mWindowManager != null) {
            logger.d("Overlay camera updated position: " + mParams);
            mWindowManager.updateViewLayout(mFrameLayout, mParams);
        }
        if (updateUI) {
            // Reports the position read back from mParams, so the listener sees exactly what was
            // applied.
            mListener.onCameraMoved(getCameraPositionX(), getCameraPositionY());
        }
    }

    private Size getCameraSize() {
        DisplayMetrics displayMetrics = DeviceDetailUtil.getDisplayMetrics();

        int screenWidth, screenHeight;
        // The screen dimensions are swapped in landscape so the size is always computed from
        // portrait width and height.
        if (DeviceDetailUtil.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        } else {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        float aspectRatio = ((float) screenWidth)/screenHeight;
        int cameraSizeLongEdge = Math.round(screenWidth * cameraPreviewSize.getSize());
        // Example: portrait 1080 by 1920 with a factor of 0.3 gives an aspect ratio of 0.5625, a
        // width of 324 and a height of round(324 / 0.5625) = 576, which keeps the screen's
        // proportions.
        int cameraSizeSmallEdge = Math.round(cameraSizeLongEdge / aspectRatio);

        return new Size(cameraSizeLongEdge, cameraSizeSmallEdge);
    }

    private Size getCameraCenter() {
        // Half of the size the preview reports, used as the margin for the position clamps.
        Size cameraSize = cameraPreview.getCameraPreviewSize();
        return new Size(cameraSize.getWidth()/2, cameraSize.getHeight()/2);
    }

    private int getCameraPositionX() {
        logger.d("Overlay camera position - xVal: " + mParams.x);
        return mParams.x;
    }

    private int getCameraPositionY() {
        logger.d("Overlay camera position - yVal: " + mParams.y);
        return mParams.y;
    }

    /**
     * Interface used to listen to camera
     * click events and click move events.
     */
    public interface CameraInteractionEventListener {
        void onCameraClicked();
        /**
         * Called once after a drag ends, and whenever a position is applied with updateUI true.
         */
        void onCameraMoved(int xVal, int yVal);
    }
}
