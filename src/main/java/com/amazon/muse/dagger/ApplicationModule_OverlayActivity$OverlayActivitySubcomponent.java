/*
 * Declares the injector interface for an OverlayActivity instance, with an empty Builder from
 * AndroidInjector.Builder.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.OverlayActivity;

import dagger.android.AndroidInjector;

public interface ApplicationModule_OverlayActivity$OverlayActivitySubcomponent extends AndroidInjector<OverlayActivity> {
    abstract class Builder extends AndroidInjector.Builder<OverlayActivity> {

    }
}
