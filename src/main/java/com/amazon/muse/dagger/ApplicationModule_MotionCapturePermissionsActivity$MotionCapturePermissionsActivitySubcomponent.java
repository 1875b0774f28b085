/*
 * Declares the injector interface for a MotionCapturePermissionsActivity instance, whose Builder
 * comes from AndroidInjector.Builder and adds no members.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.gamerecall.MotionCapturePermissionsActivity;

import dagger.android.AndroidInjector;

public interface ApplicationModule_MotionCapturePermissionsActivity$MotionCapturePermissionsActivitySubcomponent extends AndroidInjector<MotionCapturePermissionsActivity> {
    abstract class Builder extends AndroidInjector.Builder<MotionCapturePermissionsActivity> {

    }
}
