/*
 * Shows a live front-camera preview in a TextureView that callers get from getCameraView and place
 * in their own layout. onCameraPreviewStart starts a background HandlerThread and a display
 * listener. Once the view has a surface, it picks the front camera id and opens the camera. The
 * open callback then builds a repeating preview session, sized from the camera's first
 * SurfaceTexture output size and scaled to cover the requested size. Display changes and
 * setupOrientation resize the view and apply a rotation matrix. onCameraPreviewStop closes the
 * session and device, unregisters the listener and ends the thread, leaving fields null so a later
 * start can run again.
 */
package com.amazon.muse.overlay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.DeviceDetailUtil;

import java.util.Collections;

import static com.facebook.react.bridge.UiThreadUtil.runOnUiThread;

public class CameraPreview {
    private static final MuseLog logger = Logger.getLogger(CameraPreview.class);
    private static final String METRIC_NAME_CAMERA_FAILED = "OverlayCameraConcealed";
    /**
     * Milliseconds to wait after a display change before the orientation is read again and the
     * preview is resized and rotated.
     */
    private static final long ROTATE_RENDER_DELAY = 500L;
    private static final String BACKGROUND_THREAD_NAME = "camera_background_thread";
    private Context context;
    private CameraManager cameraManager;
    private CameraDevice cameraDevice;
    /**
     * Set only once a session is configured; together with backgroundThread it keeps
     * onCameraPreviewStart from starting twice.
     */
    protected CameraCaptureSession cameraCaptureSession;
    private CaptureRequest captureRequest;
    protected CaptureRequest.Builder captureRequestBuilder;
    private String cameraId;
    private CameraDevice.StateCallback stateCallback;
    private DisplayManager.DisplayListener displayListener;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    private int orientation;
    private HandlerThread backgroundThread;
    /**
     * Runs the camera callbacks and the repeating request; it is null after a stop, which makes a
     * late onOpened close the device at once.
     */
    private Handler backgroundHandler;
    private TextureView textureView;
    /**
     * Lens direction that setUpCamera and getCameraOptimalSize match against; the constructor
     * always sets the front lens.
     */
    private int cameraFacing;
    /**
     * Requested display area; setupOrientation reads it and updatePreviewSize replaces it.
     */
    private Size cameraPreviewSize;

    public CameraPreview(Context context, Size cameraPreviewSize) {
        this.context = context;
        this.cameraPreviewSize = cameraPreviewSize;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        cameraFacing = CameraCharacteristics.LENS_FACING_FRONT;

        setupCameraStateCallback(cameraPreviewSize);
        setupSurfaceListener();
        setupDisplayListener();

        textureView = new TextureView(context);
        // The view starts at the requested size; createPreviewSession later resizes it to the
        // camera's aspect ratio.
        textureView.setLayoutParams(new FrameLayout.LayoutParams(cameraPreviewSize.getWidth(), cameraPreviewSize.getHeight()));
    }

    private void setupSurfaceListener() {
        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Reached when start ran before the view had a surface, so the camera is opened
                // here instead of in onCameraPreviewStart.
                setUpCamera();
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets TextureView release the SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };
    }

    private void setupCameraStateCallback(Size cameraPreviewSize) {
        stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                // The device is stored first so closeCamera can release it when the preview was
                // stopped while the open was pending.
                cameraDevice = camera;
                if (backgroundHandler == null) {
                    closeCamera();
                    return;
                }
                // Uses the size given to the constructor, captured by this callback, not any later
                // value set through updatePreviewSize.
                createPreviewSession(cameraPreviewSize);
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                cameraDevice = camera;
                // closeCamera closes and nulls both session and device, so a later
                // onCameraPreviewStart can open the camera again.
                closeCamera();
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                // The failed device is closed and dropped; the error code is only logged with the
                // failure metric, and no retry follows.
                camera.close();
                cameraDevice = null;

                String message = "Camera failed to open with error code " + error;
                logger.e(message, new Metric(MetricNS.OVERLAY_CAMERA, MetricResult.ERROR, METRIC_NAME_CAMERA_FAILED));
            }
        };
    }

    private void setupDisplayListener() {
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                // Display changes are ignored while no camera is open; the Handler is bound to the
                // looper of the thread delivering this callback, and the orientation is read only
                // after the 500 ms delay.
                if (cameraDevice != null) {
                    new Handler().postDelayed(() -> setupOrientation(DeviceDetailUtil.getOrientation()), ROTATE_RENDER_DELAY);
                }
            }
        };
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        getCameraView().setOnTouchListener(touchListener);
    }

    private void startDisplayListener() {
        if (displayListener != null) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            // With a null handler, display callbacks arrive on the looper of the thread that
            // registers here.
            displayManager.registerDisplayListener(displayListener, null);
        }
    }

    private void stopDisplayListener() {
        if (displayListener != null) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.unregisterDisplayListener(displayListener);
        }
    }

    public TextureView getCameraView() {
        return textureView;
    }

    public Size getCameraPreviewSize() {
        // Reports the view's current laid-out size, which is 0 by 0 before the first layout pass
        // and may differ from the requested size.
        return new Size(textureView.getWidth(), textureView.getHeight());
    }

    public Size getOptimalPreviewSize(Size screenSize) {
        // Same two steps as createPreviewSession: take the camera's first SurfaceTexture size,
        // then scale it so it covers screenSize.
        Size optimalSize = getCameraOptimalSize(screenSize);
        return setAspectRatioTextureSize(optimalSize, screenSize);
    }

    private void openCamera() {
        try {
            // Without camera permission nothing is opened and nothing is logged, so the view stays
            // blank.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // The result arrives in stateCallback on the background thread; a failure to open
                // by this id is caught and logged below.
                cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
            }
        } catch (CameraAccessException | IllegalArgumentException exception) {
            logger.e("openCamera failed", exception, new Metric(MetricNS.OVERLAY_CAMERA, MetricResult.ERROR, METRIC_NAME_CAMERA_FAILED));
        }
    }

    private void closeCamera() {
        // The session is closed before its device, and both fields are nulled so the start guard
        // and the display listener treat the camera as gone.
        if (cameraCaptureSession != null) {
            cameraCaptureSession.close();
            cameraCaptureSession = null;
        }

        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    public void onCameraPreviewStart() {
        // A running preview or one still opening (its thread started) is not started again, so a
        // repeat call does not start a second thread or listener.
        if (cameraCaptureSession == null && backgroundThread == null) {
            // The handler must exist before openCamera, since it receives the callbacks and
            // onOpened treats a null handler as a stopped preview.
            startBackgroundThread();
            startDisplayListener();

            if (textureView.isAvailable()) {
                setUpCamera();
                openCamera();
            } else {
                // When the view has no surface yet, opening the camera waits for
                // onSurfaceTextureAvailable.
                textureView.setSurfaceTextureListener(surfaceTextureListener);
            }
        }
    }

    public void onCameraPreviewStop() {
        // The camera is closed while its thread still runs; quitSafely then lets messages already
        // queued on that thread finish.
        closeCamera();
        stopDisplayListener();
        stopBackgroundThread();
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread(BACKGROUND_THREAD_NAME);
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        // Guarded on the handler so a stop without a start does nothing; nulling both fields lets
        // a fresh start pass its guard.
        if (backgroundHandler != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    private void setUpCamera() {
        try {
            // Every id is checked and the last front-facing one wins; if none matches, cameraId
            // keeps its previous value.
            for (final String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // The Integer is unboxed for the comparison with the int, so the lens values are
                // compared by value.
                boolean isFrontCamera = lensFacing == cameraFacing;

                if (isFrontCamera) {
                    this.cameraId = cameraId;
                }
            }
        } catch (CameraAccessException exception) {
            logger.e("setUpCamera failed", exception, new Metric(MetricNS.OVERLAY_CAMERA, MetricResult.ERROR, METRIC_NAME_CAMERA_FAILED));
        }
    }

    private void createPreviewSession(Size screenSize) {
        try {
            Size optimalSize = getCameraOptimalSize(screenSize);
            // Example: a 1080x1920 screen and a 1920x1080 camera size give a 1080x1920 view.
            Size textureSize = setAspectRatioTextureSize(optimalSize, screenSize);
            updateTextureViewSize(textureSize.getWidth(), textureSize.getHeight());

            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            // The buffer takes the camera's own size while the view takes the scaled size, and the
            // TextureView scales each frame to the view's bounds.
            surfaceTexture.setDefaultBufferSize(optimalSize.getWidth(), optimalSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);

            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);

            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface),
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera may have been closed while the session was being configured, and
                    // then the new session is not used.
                    if (cameraDevice == null) {
                        return;
                    }
                    try {
                        captureRequest = captureRequestBuilder.build();
                        cameraCaptureSession = session;
                        // The repeating request keeps frames flowing until the session or device
                        // closes; no per-frame callback is passed.
                        cameraCaptureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
                        orientation = Surface.ROTATION_90;
                        // Once frames start, the view is resized and rotated on the UI thread.
                        runOnUiThread(() -> setupOrientation(DeviceDetailUtil.getOrientation()));
                    } catch (CameraAccessException e) {
                        logger.d(e.getLocalizedMessage());
                    }
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            logger.d(e.getLocalizedMessage());
        }
    }

    public void setupOrientation(int orientation) {
        // defaultTextureSize is the fitted size for cameraPreviewSize as stored, and textureSize
        // is the fitted size for the current orientation; configureTransform maps one onto the
        // other. Example: a 1080x1920 request in landscape becomes 1920x1080, so a 1920x1080
        // camera size gives 1080x1920 and then 1920x1080.
        Size defaultTextureSize = getOptimalPreviewSize(cameraPreviewSize);
        Size updatedSize = getPreviewSizeForOrientation(cameraPreviewSize, orientation);
        Size textureSize = getOptimalPreviewSize(updatedSize);
        configureTransform(defaultTextureSize, textureSize);
        updateTextureViewSize(textureSize.getWidth(), textureSize.getHeight());
    }

    public void updatePreviewSize(Size screenSize) {
        // Ignored while no camera is open; otherwise the new size is stored for later orientation
        // changes and a new session is built on the open device.
        if (cameraDevice != null) {
            cameraPreviewSize = screenSize;
            createPreviewSession(screenSize);
        }
    }

    private Size getPreviewSizeForOrientation(Size screenSize, int orientation) {
        // Only landscape swaps the sides; any other Configuration value keeps the size as given.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new Size(screenSize.getHeight(), screenSize.getWidth());
        }

        return new Size(screenSize.getWidth(), screenSize.getHeight());
    }

    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        logger.d("CameraPreview: updateTextureViewSize -> width: "+ viewWidth +" height: " + viewHeight);
        runOnUiThread(() -> textureView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight)));
    }

    private Size setAspectRatioTextureSize(Size textureSize, Size screenSize) {
        Size optimalSize;

        // The shorter screen side is matched exactly and the other side grows by the camera's
        // long-to-short ratio, so the result covers the screen and may exceed it; a square screen
        // takes the landscape branch.
        if (screenSize.getWidth() < screenSize.getHeight()) {
            // Both inner branches divide the longer camera side by the shorter one, so the
            // camera's own orientation does not change the result; integer division truncates, for
            // example width 1000 at 4:3 gives height 1333.
            if (textureSize.getWidth() > textureSize.getHeight()) {
                optimalSize = new Size(screenSize.getWidth(),
                        screenSize.getWidth() * textureSize.getWidth() / textureSize.getHeight());
            } else {
                optimalSize = new Size(screenSize.getWidth(),
                        screenSize.getWidth() * textureSize.getHeight() / textureSize.getWidth());
            }
        } else {
            if (textureSize.getWidth() > textureSize.getHeight()) {
                // Example: a 1920x1080 screen and a 1280x720 camera give 1080*1280/720 = 1920 by
                // 1080.
                optimalSize = new Size(screenSize.getHeight() * textureSize.getWidth() / textureSize.getHeight(),
                        screenSize.getHeight());
            } else {
                optimalSize = new Size(screenSize.getHeight() * textureSize.getHeight() / textureSize.getWidth(),
                        screenSize.getHeight());
            }
        }

        return optimalSize;
    }

    private Size getCameraOptimalSize(Size screenSize) {
        // Falls back to the requested size when the camera is not front-facing or any lookup
        // fails.
        Size optimalSize = screenSize;
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            boolean isFrontCamera = lensFacing == cameraFacing;

            if (isFrontCamera) {
                StreamConfigurationMap previewSizes = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (previewSizes != null) {
                    // Takes the first entry the map lists, without comparing it to the screen.
                    optimalSize = previewSizes.getOutputSizes(SurfaceTexture.class)[0];
                } else {
                    // Caught by the block below, so it is logged with the metric and the fallback
                    // size is returned.
                    throw new IllegalStateException("Failed to get configuration map: " + cameraId);
                }
            }
        } catch (Exception exception) {
            logger.e("getCameraOptimalSize failed", exception, new Metric(MetricNS.OVERLAY_CAMERA, MetricResult.ERROR, METRIC_NAME_CAMERA_FAILED));
        }

        return optimalSize;
    }

    private void configureTransform(Size oldSize, Size newSize) {
        if (textureView == null) {
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            int deviceRotation = windowManager.getDefaultDisplay().getRotation();

            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, newSize.getWidth(), newSize.getHeight());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            // Only sideways rotations are remapped; ROTATION_0 leaves the identity matrix, which
            // clears any earlier transform.
            if (Surface.ROTATION_90 == deviceRotation || Surface.ROTATION_270 == deviceRotation) {
                if (!oldSize.equals(newSize)) {
                    // The old size with its sides swapped, centred on the new view, is the target
                    // rectangle for setRectToRect.
                    RectF textureRect = new RectF(0, 0, oldSize.getHeight(), oldSize.getWidth());
                    textureRect.offset(centerX - textureRect.centerX(), centerY - textureRect.centerY());
                    matrix.setRectToRect(viewRect, textureRect, Matrix.ScaleToFit.CENTER);
                    // x uses the ratio of heights and y the ratio of widths, matching the sides
                    // swapped above.
                    float scaleX = (float) newSize.getHeight() / oldSize.getHeight();
                    float scaleY = (float) newSize.getWidth() / oldSize.getWidth();
                    matrix.postScale(scaleX, scaleY, centerX, centerY);
                }
                // ROTATION_90 is 1 and ROTATION_270 is 3, giving -90 and 90 degrees about the view
                // centre.
                int rotation = (deviceRotation - 2) * 90;
                matrix.postRotate(rotation, centerX, centerY);
            } else if (Surface.ROTATION_180 == deviceRotation) {
                matrix.postRotate(180, centerX, centerY); // 180 degrees
            }

            // Each call replaces the whole previous transform.
            textureView.setTransform(matrix);
        }
    }
}
