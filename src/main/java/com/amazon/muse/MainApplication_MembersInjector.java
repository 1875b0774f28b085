/*
 * Dagger members injector for MainApplication that holds one provider per @Inject field. On each
 * injection it asks every provider for a value and writes it straight into the matching
 * package-visible field. The seven providers are fixed when the injector is built, either through
 * the constructor or through the static create factory, which takes them in the same order.
 */
package com.amazon.muse;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;

import com.amazon.muse.appcatalog.AppCatalogSyncManager;
import com.amazon.muse.react.packages.MuseReactPackage;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.utils.InstallReferrerRetriever;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  /**
   * A provider is kept rather than a value, so each injectMembers call gets its own get() result;
   * whether that is a new object depends on the provider's scope.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingActivityInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Service>> dispatchingServiceInjectorProvider;

  private final Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider;

  private final Provider<MuseReactPackage> museReactPackageProvider;

  private final Provider<InstallReferrerRetriever> installReferrerRetrieverProvider;

  private final Provider<MotionCaptureSetting> motionCaptureSettingProvider;

  private final Provider<AppCatalogSyncManager> appCatalogSyncManagerProvider;

  public MainApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingActivityInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> dispatchingServiceInjectorProvider,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
      Provider<MuseReactPackage> museReactPackageProvider,
      Provider<InstallReferrerRetriever> installReferrerRetrieverProvider,
      Provider<MotionCaptureSetting> motionCaptureSettingProvider,
      Provider<AppCatalogSyncManager> appCatalogSyncManagerProvider) {
    this.dispatchingActivityInjectorProvider = dispatchingActivityInjectorProvider;
    this.dispatchingServiceInjectorProvider = dispatchingServiceInjectorProvider;
    this.broadcastReceiverInjectorProvider = broadcastReceiverInjectorProvider;
    this.museReactPackageProvider = museReactPackageProvider;
    this.installReferrerRetrieverProvider = installReferrerRetrieverProvider;
    this.motionCaptureSettingProvider = motionCaptureSettingProvider;
    this.appCatalogSyncManagerProvider = appCatalogSyncManagerProvider;
  }

  /**
   * Static factory with the constructor's parameter order; each parameter has its own generic
   * type, so swapping two arguments would not compile.
   */
  public static MembersInjector<MainApplication> create(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingActivityInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> dispatchingServiceInjectorProvider,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider,
      Provider<MuseReactPackage> museReactPackageProvider,
      Provider<InstallReferrerRetriever> installReferrerRetrieverProvider,
      Provider<MotionCaptureSetting> motionCaptureSettingProvider,
      Provider<AppCatalogSyncManager> appCatalogSyncManagerProvider) {
    return new MainApplication_MembersInjector(
        dispatchingActivityInjectorProvider,
        dispatchingServiceInjectorProvider,
        broadcastReceiverInjectorProvider,
        museReactPackageProvider,
        installReferrerRetrieverProvider,
        motionCaptureSettingProvider,
        appCatalogSyncManagerProvider);
  }

  @Override
  public void injectMembers(MainApplication instance) {
    // The null check comes before any provider is asked, so a null instance causes no provider
    // calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; MainApplication.onCreate reads them only after this
    // method returns.
    instance.dispatchingActivityInjector = dispatchingActivityInjectorProvider.get();
    instance.dispatchingServiceInjector = dispatchingServiceInjectorProvider.get();
    instance.broadcastReceiverInjector = broadcastReceiverInjectorProvider.get();
    instance.museReactPackage = museReactPackageProvider.get();
    instance.installReferrerRetriever = installReferrerRetrieverProvider.get();
    instance.motionCaptureSetting = motionCaptureSettingProvider.get();
    instance.appCatalogSyncManager = appCatalogSyncManagerProvider.get();
  }
}
