/*
 * Dagger members injector for AudioRecordingPermissionActivity. injectMembers writes the
 * package-private motionCaptureSetting field from the provider, which is why this class sits in
 * the activity's package. The activity reads that field in onCreate right after
 * AndroidInjection.inject, so this write has to have happened by then.
 */
package com.amazon.muse.gamerecall;

import com.amazon.muse.settings.MotionCaptureSetting;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the activity's injected field from a provider.
 */
public final class AudioRecordingPermissionActivity_MembersInjector
    implements MembersInjector<AudioRecordingPermissionActivity> {
  private final Provider<MotionCaptureSetting> motionCaptureSettingProvider;

  public AudioRecordingPermissionActivity_MembersInjector(
      Provider<MotionCaptureSetting> motionCaptureSettingProvider) {
        this.motionCaptureSettingProvider = motionCaptureSettingProvider;
      }

  public static MembersInjector<AudioRecordingPermissionActivity> create(
      Provider<MotionCaptureSetting> motionCaptureSettingProvider) {
        return new AudioRecordingPermissionActivity_MembersInjector(motionCaptureSettingProvider);
      }

  @Override
  public void injectMembers(AudioRecordingPermissionActivity instance) {
    // A null instance fails here, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on each injection, so its scope decides whether activities share one
    // MotionCaptureSetting.
    instance.motionCaptureSetting = motionCaptureSettingProvider.get();
  }
}
