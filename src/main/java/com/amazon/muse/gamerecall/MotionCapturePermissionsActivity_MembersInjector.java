/*
 * Fills MotionCapturePermissionsActivity's injected field from a Provider. create wraps the
 * provider, and injectMembers asks it for a MotionCaptureSetting on each call and assigns it to
 * the activity.
 */
package com.amazon.muse.gamerecall;

import com.amazon.muse.settings.MotionCaptureSetting;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MotionCapturePermissionsActivity_MembersInjector
    implements MembersInjector<MotionCapturePermissionsActivity> {
  private final Provider<MotionCaptureSetting> motionCaptureSettingProvider;

  public MotionCapturePermissionsActivity_MembersInjector(
      Provider<MotionCaptureSetting> motionCaptureSettingProvider) {
        this.motionCaptureSettingProvider = motionCaptureSettingProvider;
      }

  public static MembersInjector<MotionCapturePermissionsActivity> create(
      Provider<MotionCaptureSetting> motionCaptureSettingProvider) {
        return new MotionCapturePermissionsActivity_MembersInjector(motionCaptureSettingProvider);
      }

  @Override
  public void injectMembers(MotionCapturePermissionsActivity instance) {
    // A null activity is rejected with NullPointerException before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment works because the field is package-private and this class is in the same
    // package.
    instance.motionCaptureSetting = motionCaptureSettingProvider.get();
  }
}
