/*
 * Gives JavaScript control over the overlay screen under the name "Overlay". close, hide and
 * setErrorResolved act only when the current activity is an OverlayActivity. Otherwise they log at
 * info level and return, so calls made from another screen have no effect. showAlert does not
 * check the current activity; it passes the text to OverlayDialogActivity.showOverlayAlert with
 * the PERMISSION_ERROR type.
 */
package com.amazon.muse.react.modules;

import android.app.Activity;

import com.amazon.muse.OverlayActivity;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.overlay.OverlayDialogActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Contains commands to manage the overlay.
 */
public class OverlayReactModule extends ReactContextBaseJavaModule {
    private static final MuseLog logger = Logger.getLogger(OverlayReactModule.class);

    private static final String OVERLAY_REACT_MODULE_NAME = "Overlay";

    public OverlayReactModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void close() {
        // getCurrentActivity can return null. instanceof is false for null, so that case takes the
        // logging branch.
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity instanceof OverlayActivity) {
            // finish ends the activity, whereas hide below only moves its task to the background
            // and keeps it alive.
            activity.finish();
        } else {
            logger.i("Overlay close called on an activity other than OverlayActivity.");
        }
    }

    @ReactMethod
    public void hide() {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity instanceof OverlayActivity) {
            // With false, moveTaskToBack acts only when this activity is the root of its task;
            // otherwise it leaves the task where it is.
            activity.moveTaskToBack(false);
        } else {
            logger.i("Overlay hide called on an activity other than OverlayActivity.");
        }
    }

    @ReactMethod
    public void setErrorResolved() {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity instanceof OverlayActivity) {
            ((OverlayActivity) activity).setErrorResolved();
        } else {
            logger.i("Overlay setErrorResolved called on an activity other than OverlayActivity.");
        }
    }

    @ReactMethod
    public void showAlert(String text) {
        OverlayDialogActivity.showOverlayAlert(getReactApplicationContext(), text,
                OverlayDialogActivity.OverlayDialogType.PERMISSION_ERROR);
    }

    @Override
    public String getName() {
        return OVERLAY_REACT_MODULE_NAME;
    }
}
