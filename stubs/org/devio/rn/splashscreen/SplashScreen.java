// Stand-in for react-native-splash-screen's SplashScreen (org.devio.rn.splashscreen): shows a plain
// dialog in the given theme over the activity until hide() (the JS side calls it once its UI is up).
// The dialog shows the app's "launch_screen" layout when the app has one.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class SplashScreen {
    private static Dialog splashDialog;

    public static void show(final Activity activity, final int themeResId) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            Dialog dialog = new Dialog(activity, themeResId);
            int layout = activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName());
            if (layout != 0) {
                dialog.setContentView(layout);
            } else {
                dialog.setContentView(new View(activity));
            }
            dialog.setCancelable(false);
            dialog.show();
            splashDialog = dialog;
        });
    }

    public static void hide(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.dismiss();
            }
            splashDialog = null;
        });
    }
}
