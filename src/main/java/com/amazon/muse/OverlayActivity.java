/*
 * Full-screen React Native activity for the overlay shown on top of another app. It reads the
 * underlying app's package name and an optional error code from the intent extras.
 * OverlayDataHelper turns them into an overlay data string, which goes to the JS side in both the
 * launch options and the resume parameters. Its lifecycle callbacks keep the injected
 * overlaySettings foreground flag in step with the analytics handler's overlay package. As a
 * result, events carry that package only while the overlay is resumed and the settings allow it.
 */
package com.amazon.muse;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.helpers.OverlayDataHelper;
import com.amazon.muse.helpers.StartupDataHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.react.OverlayReactActivityDelegate;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import org.json.JSONObject;

public class OverlayActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {
  private static MuseLog logger = Logger.getLogger(OverlayActivity.class);
  /**
   * Package of the app under the overlay, rewritten by every getOverlayStartupData call and null
   * when the intent had no packageName extra; onResume reads it to decide how analytics events are
   * tagged.
   */
  private String packageName;
  /**
   * Static, so it outlives any one activity: the first getLaunchOptions call in the process
   * creates it, and every later call reuses the same Bundle and overwrites its two keys.
   */
  protected static Bundle initialProps = null;
  
  /**
   * Starts undefined, so the first configuration change that carries a real orientation re-applies
   * the window flags.
   */
  private int orientation = Configuration.ORIENTATION_UNDEFINED;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The React instance manager is given this activity as its resumed host before super.onCreate
    // runs.
    getReactInstanceManager().onHostResume(this);
    super.onCreate(savedInstanceState);
    resetLayout();
  }

  @Override
  protected WritableMap getResumeParams() {
    // Uses the same "overlayData" key as getLaunchOptions, so the JS side finds the data in one
    // place whether it is launching or resuming.
    WritableMap resumeParams = new WritableNativeMap();
    resumeParams.putString("overlayData", getOverlayStartupData());
    return resumeParams;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so later getOverlayStartupData calls, such as from
    // getResumeParams, read the new extras instead of those from the first launch.
    setIntent(intent);
  }

  private String getOverlayStartupData() {
    String packageName = null;
    String errorCode = null;
    Bundle extras = getIntent().getExtras();

    // A missing packageName is logged as a critical metric but is not fatal; the startup data is
    // still built with a null package.
    if (extras != null && extras.containsKey("packageName")) {
      packageName = extras.getString("packageName");
    } else {
      logger.c("Overlay activity started without package id of underlying app",
              new Metric(MetricNS.OVERLAY, MetricResult.ERROR_WTF, "OnCreate.MissingPackageId"));
    }

    // errorCode is optional and stays null when the extra is absent.
    if (extras != null && extras.containsKey("errorCode")) {
      errorCode = extras.getString("errorCode");
    }

    // Side effect: the field tracks the package from the last intent read, which onResume relies
    // on.
    this.packageName = packageName;
    return OverlayDataHelper.getStartupData(this, packageName, errorCode, overlaySettings);
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    logger.d("Creating React Activity Delegate.");
    return new OverlayReactActivityDelegate(this, getMainComponentName()) {

      @Override
      protected Bundle getLaunchOptions() {
        final OverlayActivity activity = OverlayActivity.this;
        boolean firstTimeLoad = false;
        // firstTimeLoad is true only while the static Bundle is still null, so StartupDataHelper
        // sees true once per process rather than once per activity.
        if (initialProps == null) {
          firstTimeLoad = true;
          initialProps = new Bundle();
        }
        // Re-read on every call so the launch options reflect the current intent, not the one
        // stored in the reused Bundle.
        initialProps.putString("overlayData", getOverlayStartupData());
        JSONObject jsonStartupData = StartupDataHelper.getStartupData(activity, firstTimeLoad);
        initialProps.putString("startupData", jsonStartupData.toString());

        return initialProps;
      }
    };
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int currentOrientation = newConfig.orientation;
    // Only a real orientation change resets the layout; for example, a change that leaves the
    // screen in landscape before and after does nothing here.
    if (currentOrientation != this.orientation) {
      this.orientation = currentOrientation;
      resetLayout();
    }
  }

  private void resetLayout() {
    // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN and forces the status bar to show, so it
    // is cleared to let the fullscreen flag take effect.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().clearFlags(
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
  }

  public void setErrorResolved() {
    overlaySettings.setErrorResolved();
  }

  /**
   * This method is called during screen lock and unlock.
   */
  @Override
  protected void onPause() {
    super.onPause();
    // While paused the overlay is marked as background and the package is cleared, so events
    // logged in the meantime carry no gameName.
    overlaySettings.setOverlayInForeground(false);
    AnalyticsEventHandler.getInstance().setOverlayPackage(null);
  }

  /**
   * This method is called during screen lock and unlock.
   */
  @Override
  protected void onResume() {
    super.onResume();
    overlaySettings.setOverlayInForeground(true);
    // packageName may be null here if the intent lacked it; the settings decide whether events get
    // tagged with it.
    if (overlaySettings.shouldShowOverlay(packageName)) {
      AnalyticsEventHandler.getInstance().setOverlayPackage(packageName);
    } else {
      AnalyticsEventHandler.getInstance().setOverlayPackage(null);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Same cleanup as onPause, so a destroyed overlay never leaves its package on later events.
    overlaySettings.setOverlayInForeground(false);
    AnalyticsEventHandler.getInstance().setOverlayPackage(null);
  }

  @Override
  protected String getActivityName() {
    return "OverlayActivity";
  }

  @Override
  public String getMainComponentName() {
    // Name of the JS component the React root loads; it has to match the name registered in the
    // bundle.
    return "OverlayMainComponent";
  }
}
