/*
 * Screenless activity that asks OverlayService to start, when enabled and not yet running, and
 * then closes itself at once.
 */
package com.amazon.muse.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.amazon.muse.settings.OverlaySettings;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

@SuppressLint("NewApi")
public class OverlayServiceRestartActivity extends Activity {

    @Inject
    OverlaySettings overlaySettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection supplies overlaySettings, which tryStarting needs to check whether the overlay
        // is enabled.
        AndroidInjection.inject(this);

        OverlayService.tryStarting(
                getApplicationContext(), overlaySettings);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
