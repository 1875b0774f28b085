/*
 * Declares the injector interface for an OverlayService instance, with an empty Builder from
 * AndroidInjector.Builder.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.overlay.OverlayService;

import dagger.android.AndroidInjector;

public interface ApplicationModule_OverlayService$OverlayServiceSubcomponent extends AndroidInjector<OverlayService> {
    abstract class Builder extends AndroidInjector.Builder<OverlayService> {

    }
}
