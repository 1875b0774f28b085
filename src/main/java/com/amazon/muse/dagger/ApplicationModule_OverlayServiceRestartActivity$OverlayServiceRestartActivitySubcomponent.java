/*
 * Declares the injector interface for an OverlayServiceRestartActivity instance, whose Builder
 * comes from AndroidInjector.Builder unchanged.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.overlay.OverlayServiceRestartActivity;

import dagger.android.AndroidInjector;

public interface ApplicationModule_OverlayServiceRestartActivity$OverlayServiceRestartActivitySubcomponent extends AndroidInjector<OverlayServiceRestartActivity> {
    abstract class Builder extends AndroidInjector.Builder<OverlayServiceRestartActivity> {

    }
}
