/*
 * Declares the injector interface for an AudioRecordingPermissionActivity instance, whose Builder
 * comes from AndroidInjector.Builder and adds no members.
 */
package com.amazon.muse.dagger;

import com.amazon.muse.gamerecall.AudioRecordingPermissionActivity;

import dagger.android.AndroidInjector;

public interface ApplicationModule_AudioRecordingPermissionActivity$AudioRecordingPermissionActivitySubcomponent extends AndroidInjector<AudioRecordingPermissionActivity> {
    abstract class Builder extends AndroidInjector.Builder<AudioRecordingPermissionActivity> {

    }
}
