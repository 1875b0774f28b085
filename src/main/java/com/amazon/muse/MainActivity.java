/*
 * Main React Native screen. It shows a splash screen on creation and tries to start the overlay
 * service on each resume and pause. It also builds the launch props for the root component:
 * startup data as a JSON string, plus the intent's data URI and action when both are present.
 */
package com.amazon.muse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.muse.helpers.StartupDataHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.overlay.OverlayService;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.devio.rn.splashscreen.SplashScreen;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private static MuseLog logger = Logger.getLogger(MainActivity.class);

    @Override
    protected String getMainComponentName() {
        return "MuseMainComponent";
    }

    /**
     * Static, so it outlives any one activity instance; it stays null until the first
     * getLaunchOptions call in the process.
     */
    protected static Bundle initialProps = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.show(this, R.style.SplashTheme);
        getReactInstanceManager().onHostResume(this);
        super.onCreate(savedInstanceState);
    }

    private void tryStartingOverlay() {
        OverlayService.tryStarting(this, overlaySettings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the base class has set the foreground flag to true.
        tryStartingOverlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after the base class has cleared the foreground flag, so overlaySettings already
        // reports the app as not in the foreground when the start is tried.
        tryStartingOverlay();
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        logger.d("Creating React Activity Delegate.");
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }

            @Override
            protected Bundle getLaunchOptions() {
                boolean shouldUpdateStartupData = false;

                // Only the first call in the process asks StartupDataHelper to update its data;
                // later calls pass false and reuse the same Bundle.
                if (initialProps == null) {
                    shouldUpdateStartupData = true;
                    initialProps = new Bundle();
                }

                JSONObject startupData = StartupDataHelper.getStartupData(MainActivity.this, shouldUpdateStartupData);
                Intent intent = getIntent();
                String intentAction = intent.getAction();
                Uri intentData = intent.getData();
                try {
                    // A deep link needs both a URI and an action; with only one of them, neither
                    // key is added.
                    if (intentData != null && intentAction != null) {
                        startupData.put("startUri", intentData.toString());
                        startupData.put("startAction", intentAction);
                        logger.i("Added startUri and startAction to initialProps");
                    } else {
                        logger.i("No deep link present in intent for initialProps");
                    }
                } catch (JSONException e) {
                    // On failure a STARTUP error metric is logged, and startupData is still stored
                    // below with whatever keys were added before the failure.
                    Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.PlatformData", e);
                    logger.e("Could not add startUri or startAction to startup data", e, metric);
                }
                // Each call overwrites the "startupData" entry in the shared Bundle, so it holds
                // the values from the current intent.
                initialProps.putString("startupData", startupData.toString());

                return initialProps;
            }
        };
    }

    @Override
    protected String getActivityName() {
        return "MainActivity";
    }
}
