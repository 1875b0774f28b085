/*
 * Application entry point that sets up logging, then builds the Dagger component that fills its
 * @Inject fields. It then starts the app's services in order: WorkManager, client config,
 * analytics, error tracking, native loading, device details and the account manager. Pinpoint
 * setup and install referrer work run on one background thread. Receivers for app installs,
 * restart requests and network changes are registered on the application context. It also hands
 * out the Dagger injectors and supplies the React Native host and the WorkManager configuration.
 */
package com.amazon.muse;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.appcatalog.AppCatalogSyncManager;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.dagger.DaggerApplicationComponent;
import com.amazon.muse.errors.BugsnagConfig;
import com.amazon.muse.helpers.ApplicationLifecycleHelper;
import com.amazon.muse.logging.BugsnagErrorTracker;
import com.amazon.muse.logging.art.ConsoleLogSink;
import com.amazon.muse.logging.art.DefaultLogFactory;
import com.amazon.muse.logging.art.LogLevel;
import com.amazon.muse.logging.art.Logger;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.overlay.AppInstallReceiver;
import com.amazon.muse.pushNotification.PinpointEndpointManager;
import com.amazon.muse.react.packages.MuseReactPackage;
import com.amazon.muse.receivers.NetworkChangeReceiver;
import com.amazon.muse.receivers.RestartServiceReceiver;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.utils.DeviceDetailUtil;
import com.amazon.muse.utils.InstallReferrerRetriever;
import com.amazon.muse.utils.PeriodicScheduler;
import com.amazon.muse.utils.RNBundleUpdate;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasBroadcastReceiverInjector;
import dagger.android.HasServiceInjector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public class MainApplication extends Application implements ReactApplication, HasActivityInjector, HasServiceInjector, HasBroadcastReceiverInjector, Configuration.Provider {

  @Inject
  DispatchingAndroidInjector<Activity> dispatchingActivityInjector;

  @Inject
  DispatchingAndroidInjector<Service> dispatchingServiceInjector;

  @Inject
  DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector;

  @Inject
  MuseReactPackage museReactPackage;

  @Inject
  InstallReferrerRetriever installReferrerRetriever;

  @Inject
  MotionCaptureSetting motionCaptureSetting;

  @Inject
  AppCatalogSyncManager appCatalogSyncManager;

  /**
   * Built on first request rather than at construction, when museReactPackage would still be null
   * because injection has not run.
   */
  private ReactNativeHost mReactNativeHost = null;

  @Override
  public ReactNativeHost getReactNativeHost() {
    if (this.mReactNativeHost == null) {
      this.mReactNativeHost = ReactUtils.createReactNativeHost(this, museReactPackage);
    }
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    final LogLevel logLevel = LogLevel.INFO;

    // Both loggers are set up first, at INFO level, so the later startup steps can log.
    Logger.setLogFactory(new DefaultLogFactory(logLevel, new ArrayList<>(Arrays.asList(new ConsoleLogSink()))));
    com.amazon.muse.logging.Logger.setProperties(getApplicationContext(), "Muse", logLevel, false);

    // Injection must come before every step below that reads the @Inject fields, such as
    // DeviceDetailUtil.init with motionCaptureSetting.
    DaggerApplicationComponent
      .builder()
      .create(this)
      .inject(this);

    // WorkManager starts here (with getWorkManagerConfiguration), as its library manifest's start-up
    // provider would start it; ClientConfig schedules its sync with it.
    WorkManager.getInstance(this);
    ClientConfig.getInstance().initialize(this);
    AnalyticsEventHandler.init(getApplicationContext());

    BugsnagConfig.init(this);
    BugsnagErrorTracker errorTracker = new BugsnagErrorTracker();
    // The tracker's level is read from client config, so ClientConfig must be initialized first.
    errorTracker.setLogLevel(ClientConfig.getInstance().getString(ClientConfigEnum.BUGSNAG_LOG_LEVEL));
    com.amazon.muse.logging.Logger.setErrorTracker(errorTracker);

    SoLoader.init(this, false);
    // Initialize the device details.
    DeviceDetailUtil.init(this, motionCaptureSetting);

    MAPMuseAccountManager.getInstance();
    MAPMuseAccountManager.init(this);

    // A single-thread executor runs submitted tasks one after another, so the install referrer
    // task starts only after the Pinpoint task ends.
    ExecutorService pinpointInitializer = Executors.newSingleThreadExecutor();

    // Initialize pinpoint on the background executor
    pinpointInitializer.submit(() -> {
      Pinpoint.getInstance().initialize(getApplicationContext());
      PinpointEndpointManager.getInstance().resetGlimpseUserId();
      // The lifecycle helper is created on the background thread, so onTrimMemory can run before
      // the helper exists.
      ApplicationLifecycleHelper.initInstance(this);
      PeriodicScheduler.scheduleJob(getApplicationContext());
    });

    // Initialize the install referrer on the same background executor
    pinpointInitializer.submit(() -> {
      installReferrerRetriever.initialize();
    });

    // The install receiver, the network receiver and the final full sync all share the same
    // appCatalogSyncManager.
    AppInstallReceiver appInstallReceiver = new AppInstallReceiver(appCatalogSyncManager);
    getApplicationContext().registerReceiver(appInstallReceiver, appInstallReceiver.getIntentFilter());

    RestartServiceReceiver restartServiceReceiver = new RestartServiceReceiver();
    getApplicationContext().registerReceiver(restartServiceReceiver, restartServiceReceiver.getIntentFilter());

    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver(appCatalogSyncManager);
    getApplicationContext().registerReceiver(networkChangeReceiver, networkChangeReceiver.getIntentFilter());

    RNBundleUpdate.init(this);

    // Make sure app catalog is up to date.
    appCatalogSyncManager.fullInstalledAppsSync();
  }

  @NonNull
  @Override
  public Configuration getWorkManagerConfiguration() {
    // Work runs in the process named after the package, this app's only process. Its JobScheduler
    // ids start at 2: job id 1 is PeriodicScheduler's.
    return new Configuration.Builder().setDefaultProcessName(getPackageName())
        .setJobSchedulerJobIdRange(2, Integer.MAX_VALUE).build();
  }

  @Override
  public void onTrimMemory(int level) {
    // A memory-trim call that arrives before the background task has created the helper goes
    // straight to the superclass.
    if (ApplicationLifecycleHelper.getInstance() != null) {
      ApplicationLifecycleHelper.getInstance().handleOnTrimMemory(level);
    }
    super.onTrimMemory(level);
  }

  /**
   * Returns the injector filled in by onCreate's Dagger injection; before that injection it is
   * null.
   */
  @Override
  public AndroidInjector<Activity> activityInjector() {
    return dispatchingActivityInjector;
  }

  @Override
  public AndroidInjector<Service> serviceInjector() {
    return dispatchingServiceInjector;
  }

  @Override
  public AndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
    return broadcastReceiverInjector;
  }

  @Override
  public void registerComponentCallbacks(ComponentCallbacks callback) {
    super.registerComponentCallbacks(callback);
  }
}
