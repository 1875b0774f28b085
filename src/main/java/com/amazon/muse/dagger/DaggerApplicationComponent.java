/*
 * Wires every object the app shares and hands them to the application, its activities, its
 * services and its broadcast receivers. The static builder() must be given a MainApplication
 * through seedInstance and then build(), which runs initialize() once to create every provider in
 * dependency order. MainApplication gets its fields through inject(). The dispatching injectors
 * route each registered activity, service or receiver class to a builder that makes a short-lived
 * subcomponent for that one instance. Each subcomponent reads the outer component's providers, so
 * an instance cached by DoubleCheck is shared by the application and every injected Android
 * object.
 */
package com.amazon.muse.dagger;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.MainActivity;
import com.amazon.muse.MainActivity_MembersInjector;
import com.amazon.muse.MainApplication;
import com.amazon.muse.MainApplication_MembersInjector;
import com.amazon.muse.OverlayActivity;
import com.amazon.muse.OverlayActivity_MembersInjector;
import com.amazon.muse.appcatalog.AppCatalogSyncManager;
import com.amazon.muse.gamerecall.AudioRecordingPermissionActivity;
import com.amazon.muse.gamerecall.AudioRecordingPermissionActivity_MembersInjector;
import com.amazon.muse.gamerecall.MotionCapturePermissionsActivity;
import com.amazon.muse.gamerecall.MotionCapturePermissionsActivity_MembersInjector;
import com.amazon.muse.notification.inapp.OverlayNotification;
import com.amazon.muse.notification.push.ADMMessageHandler;
import com.amazon.muse.notification.push.ADMMessageHandler_MembersInjector;
import com.amazon.muse.notification.push.PushNotificationManager;
import com.amazon.muse.overlay.AppUsageMonitor;
import com.amazon.muse.overlay.OverlayService;
import com.amazon.muse.overlay.OverlayServiceRestartActivity;
import com.amazon.muse.overlay.OverlayServiceRestartActivity_MembersInjector;
import com.amazon.muse.overlay.OverlayService_MembersInjector;
import com.amazon.muse.overlay.SystemStatusListener;
import com.amazon.muse.publish.IPublishStoryWorkflow;
import com.amazon.muse.pushNotification.FcmMessagingService;
import com.amazon.muse.pushNotification.FcmMessagingService_MembersInjector;
import com.amazon.muse.react.packages.MuseReactPackage;
import com.amazon.muse.receivers.BootUpReceiver;
import com.amazon.muse.receivers.BootUpReceiver_MembersInjector;
import com.amazon.muse.receivers.RestartServiceReceiver;
import com.amazon.muse.receivers.RestartServiceReceiver_MembersInjector;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazon.muse.settings.UserPreferences;
import com.amazon.muse.utils.InstallReferrerRetriever;
import com.amazon.muse.videoediting.editor.VideoEditController;
import com.amazon.muse.videoediting.editor.VideoEditorFactory;
import com.amazon.muse.videoediting.editor.VideoTrimmer;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * One instance holds the whole object graph for a MainApplication. All fields are set once in
 * initialize() and never reassigned, so later reads from subcomponents see the finished graph.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Holds the providers for the fields of MainApplication; inject() only delegates to it, so it
   * must exist before inject() is called.
   */
  private MembersInjector<MainApplication> mainApplicationMembersInjector;

  /**
   * Each builder provider below returns a new, unseeded subcomponent builder on every get(), so no
   * builder state carries over from one injected object to the next.
   */
  private Provider<ApplicationModule_MainActivity$MainActivitySubcomponent.Builder>
      mainActivitySubcomponentBuilderProvider;

  private Provider<ApplicationModule_OverlayActivity$OverlayActivitySubcomponent.Builder>
      overlayActivitySubcomponentBuilderProvider;

  private Provider<ApplicationModule_MotionCapturePermissionsActivity$MotionCapturePermissionsActivitySubcomponent.Builder>
      motionCapturePermissionsActivitySubcomponentBuilderProvider;

  private Provider<ApplicationModule_OverlayServiceRestartActivity$OverlayServiceRestartActivitySubcomponent.Builder>
      overlayServiceRestartActivitySubcomponentBuilderProvider;

  private Provider<ApplicationModule_AudioRecordingPermissionActivity$AudioRecordingPermissionActivitySubcomponent.Builder>
      audioRecordingPermissionActivitySubcomponentBuilderProvider;

  /**
   * Each factory provider here is the matching builder provider viewed through a raw cast, so the
   * map below can store every activity entry under one value type.
   */
  private Provider<AndroidInjector.Factory<? extends Activity>> mainActivityFactoryProvider;

  private Provider<AndroidInjector.Factory<? extends Activity>> overlayActivityFactoryProvider;

  private Provider<AndroidInjector.Factory<? extends Activity>>
      motionCapturePermissionsActivityFactoryProvider;

  private Provider<AndroidInjector.Factory<? extends Activity>>
      overlayServiceRestartActivityFactoryProvider;

  private Provider<AndroidInjector.Factory<? extends Activity>>
      audioRecordingPermissionActivityFactoryProvider;

  /**
   * Keyed by the concrete activity class. The dispatching injector looks up the runtime class of
   * the object it is asked to inject, so only the five classes put into this map can be injected
   * this way.
   */
  private Provider<Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>>
      activityFactoryMapProvider;

  /**
   * Handed to MainApplication so activities can ask it to inject them; it reads
   * activityFactoryMapProvider to find the right builder.
   */
  private Provider<DispatchingAndroidInjector<Activity>> dispatchingActivityInjectorProvider;

  private Provider<ApplicationModule_OverlayService$OverlayServiceSubcomponent.Builder>
      overlayServiceSubcomponentBuilderProvider;

  private Provider<ApplicationModule_FcmMessagingService$FcmMessagingServiceSubcomponent.Builder>
      fcmMessagingServiceSubcomponentBuilderProvider;

  private Provider<ApplicationModule_AdmMessageHandler$ADMMessageHandlerSubcomponent.Builder>
      aDMMessageHandlerSubcomponentBuilderProvider;

  private Provider<AndroidInjector.Factory<? extends Service>> overlayServiceFactoryProvider;

  private Provider<AndroidInjector.Factory<? extends Service>> fcmMessagingServiceFactoryProvider;

  private Provider<AndroidInjector.Factory<? extends Service>> admMessageHandlerFactoryProvider;

  private Provider<Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>>
      serviceFactoryMapProvider;

  private Provider<DispatchingAndroidInjector<Service>> dispatchingServiceInjectorProvider;

  private Provider<ApplicationModule_BootUpReceiver$BootUpReceiverSubcomponent.Builder>
      bootUpReceiverSubcomponentBuilderProvider;

  private Provider<ApplicationModule_RestartServiceReceiver$RestartServiceReceiverSubcomponent.Builder>
      restartServiceReceiverSubcomponentBuilderProvider;

  private Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>
      bootUpReceiverFactoryProvider;

  private Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>
      restartServiceReceiverFactoryProvider;

  private Provider<Map<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>>
      receiverFactoryMapProvider;

  private Provider<DispatchingAndroidInjector<BroadcastReceiver>> dispatchingReceiverInjectorProvider;

  private Provider<OverlayNotification> provideOverlayNotificationProvider;

  /**
   * Not wrapped in DoubleCheck, so nothing in this component caches its result; each dependent
   * that calls get() goes back to the settings module factory.
   */
  private Provider<UserPreferences> providesUserPreferencesProvider;

  private Provider<OverlaySettings> provideOverlaySettingsProvider;

  private Provider<MotionCaptureSetting> provideMotionCaptureSettingProvider;

  /**
   * Backed by the MainApplication seed instance, so every dependency that asks for a Context
   * receives the application object itself.
   */
  private Provider<Context> contextProvider;

  private Provider<VideoTrimmer> provideVideoTrimmerProvider;

  private Provider<VideoEditorFactory> provideVideoEditorFactoryProvider;

  private Provider<VideoEditController> provideVideoEditControllerProvider;

  private Provider<IPublishStoryWorkflow> providePublishStoryWorkflowProvider;

  /**
   * Not cached either; each get() builds the package from the current instances of its six
   * dependencies.
   */
  private Provider<MuseReactPackage> provideMuseReactPackageProvider;

  private Provider<InstallReferrerRetriever> provideInstallReferrerRetrieverProvider;

  private Provider<AppCatalogSyncManager> provideAppCatalogSyncManagerProvider;

  private Provider<PushNotificationSetting> providePushNotificationSettingProvider;

  private Provider<PushNotificationManager> providePushNotificationManagerProvider;

  private Provider<AppUsageMonitor> provideAppUsageMonitorProvider;

  private Provider<SystemStatusListener> provideSystemStatusListenerProvider;

  /**
   * Returns exactly the object passed to Builder.seedInstance; it is the root that contextProvider
   * is built from.
   */
  private Provider<MainApplication> seedInstanceProvider;

  /**
   * Created through DoubleCheck, so the first get() creates one manager that is reused for every
   * later request, including the one made while building UserPreferences.
   */
  private Provider<BroadcastManager> provideBroadcastManagerProvider;

  /**
   * Private so the only path in is Builder.build(), which has already checked that the seed
   * instance is present.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * A fresh Builder is returned on each call, so two calls never share seed or module state.
   */
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * The order of assignments matters: each create() call captures the provider fields passed to it
   * at that moment, so a dependency assigned later would be captured as null. For example,
   * contextProvider must be set before provideBroadcastManagerProvider, and
   * providesUserPreferencesProvider before provideOverlaySettingsProvider.
   */
  private void initialize(final Builder builder) {
    // An anonymous Factory whose get() returns a new MainActivitySubcomponentBuilder each time;
    // the dispatching injector calls it once per activity it injects.
    this.mainActivitySubcomponentBuilderProvider =
        new dagger.internal.Factory<ApplicationModule_MainActivity$MainActivitySubcomponent.Builder>() {
          @Override
          public ApplicationModule_MainActivity$MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
          }
        };
    // Raw cast with no runtime check here; it holds only because the builder type can serve as an
    // AndroidInjector.Factory. If it could not, the failure would show up as a ClassCastException
    // only when an activity is injected.
    this.mainActivityFactoryProvider = (Provider) mainActivitySubcomponentBuilderProvider;
    this.overlayActivitySubcomponentBuilderProvider =
        new dagger.internal.Factory<ApplicationModule_OverlayActivity$OverlayActivitySubcomponent.Builder>() {
          @Override
          public ApplicationModule_OverlayActivity$OverlayActivitySubcomponent.Builder get() {
            return new OverlayActivitySubcomponentBuilder();
          }
        };
    this.overlayActivityFactoryProvider = (Provider) overlayActivitySubcomponentBuilderProvider;
    this.motionCapturePermissionsActivitySubcomponentBuilderProvider =
        new dagger.internal.Factory<
            ApplicationModule_MotionCapturePermissionsActivity$MotionCapturePermissionsActivitySubcomponent.Builder>() {
          @Override
          public ApplicationModule_MotionCapturePermissionsActivity$MotionCapturePermissionsActivitySubcomponent.Builder
              get() {
            return new MotionCapturePermissionsActivitySubcomponentBuilder();
          }
        };
    this.motionCapturePermissionsActivityFactoryProvider =
        (Provider) motionCapturePermissionsActivitySubcomponentBuilderProvider;
    this.overlayServiceRestartActivitySubcomponentBuilderProvider =
        new dagger.internal.Factory<
            ApplicationModule_OverlayServiceRestartActivity$OverlayServiceRestartActivitySubcomponent.Builder>() {
          @Override
          public ApplicationModule_OverlayServiceRestartActivity$OverlayServiceRestartActivitySubcomponent.Builder
              get() {
            return new OverlayServiceRestartActivitySubcomponentBuilder();
          }
        };
    this.overlayServiceRestartActivityFactoryProvider =
        (Provider) overlayServiceRestartActivitySubcomponentBuilderProvider;
    this.audioRecordingPermissionActivitySubcomponentBuilderProvider =
        new dagger.internal.Factory<
            ApplicationModule_AudioRecordingPermissionActivity$AudioRecordingPermissionActivitySubcomponent.Builder>() {
          @Override
          public ApplicationModule_AudioRecordingPermissionActivity$AudioRecordingPermissionActivitySubcomponent.Builder
              get() {
            return new AudioRecordingPermissionActivitySubcomponentBuilder();
          }
        };
    this.audioRecordingPermissionActivityFactoryProvider =
        (Provider) audioRecordingPermissionActivitySubcomponentBuilderProvider;
    // builder(5) sizes the map for exactly the five activity entries that follow. A class missing
    // from this map cannot be injected by the dispatching activity injector, so adding an
    // injectable activity means adding a builder provider and an entry here.
    this.activityFactoryMapProvider =
        MapProviderFactory.<Class<? extends Activity>, AndroidInjector.Factory<? extends Activity>>
            builder(5)
                .put(MainActivity.class, mainActivityFactoryProvider)
                .put(OverlayActivity.class, overlayActivityFactoryProvider)
                .put(
                    MotionCapturePermissionsActivity.class,
                    motionCapturePermissionsActivityFactoryProvider)
                .put(
                    OverlayServiceRestartActivity.class,
                    overlayServiceRestartActivityFactoryProvider)
                .put(
                    AudioRecordingPermissionActivity.class,
                    audioRecordingPermissionActivityFactoryProvider)
                .build();
    // Wraps the activity map in a provider of DispatchingAndroidInjector; MainApplication receives
    // this provider and exposes the injector to activities.
    this.dispatchingActivityInjectorProvider =
        DispatchingAndroidInjector_Factory.create(activityFactoryMapProvider);
    // Services follow the same pattern as activities: a builder provider that makes a fresh
    // builder on each get(), then a raw-cast factory view of it for the service map.
    this.overlayServiceSubcomponentBuilderProvider =
        new dagger.internal.Factory<ApplicationModule_OverlayService$OverlayServiceSubcomponent.Builder>() {
          @Override
          public ApplicationModule_OverlayService$OverlayServiceSubcomponent.Builder get() {
            return new OverlayServiceSubcomponentBuilder();
          }
        };
    this.overlayServiceFactoryProvider = (Provider) overlayServiceSubcomponentBuilderProvider;
    this.fcmMessagingServiceSubcomponentBuilderProvider =
        new dagger.internal.Factory<
            ApplicationModule_FcmMessagingService$FcmMessagingServiceSubcomponent.Builder>() {
          @Override
          public ApplicationModule_FcmMessagingService$FcmMessagingServiceSubcomponent.Builder get() {
            return new FcmMessagingServiceSubcomponentBuilder();
          }
        };
    this.fcmMessagingServiceFactoryProvider =
        (Provider) fcmMessagingServiceSubcomponentBuilderProvider;
    this.aDMMessageHandlerSubcomponentBuilderProvider =
        new dagger.internal.Factory<
            ApplicationModule_AdmMessageHandler$ADMMessageHandlerSubcomponent.Builder>() {
          @Override
          public ApplicationModule_AdmMessageHandler$ADMMessageHandlerSubcomponent.Builder get() {
            return new ADMMessageHandlerSubcomponentBuilder();
          }
        };
    this.admMessageHandlerFactoryProvider = (Provider) aDMMessageHandlerSubcomponentBuilderProvider;
    // Three entries for three service classes, so builder(3) matches the map size. A service
    // missing from this map cannot be injected by the dispatching service injector.
    this.serviceFactoryMapProvider =
        MapProviderFactory
            .<Class<? extends Service>, AndroidInjector.Factory<? extends Service>>
                builder(3)
            .put(OverlayService.class, overlayServiceFactoryProvider)
            .put(FcmMessagingService.class, fcmMessagingServiceFactoryProvider)
            .put(ADMMessageHandler.class, admMessageHandlerFactoryProvider)
            .build();
    this.dispatchingServiceInjectorProvider =
        DispatchingAndroidInjector_Factory.create(serviceFactoryMapProvider);
    // Receivers use the same builder-then-factory pattern as activities and services.
    this.bootUpReceiverSubcomponentBuilderProvider =
        new dagger.internal.Factory<ApplicationModule_BootUpReceiver$BootUpReceiverSubcomponent.Builder>() {
          @Override
          public ApplicationModule_BootUpReceiver$BootUpReceiverSubcomponent.Builder get() {
            return new BootUpReceiverSubcomponentBuilder();
          }
        };
    this.bootUpReceiverFactoryProvider = (Provider) bootUpReceiverSubcomponentBuilderProvider;
    this.restartServiceReceiverSubcomponentBuilderProvider =
        new dagger.internal.Factory<
            ApplicationModule_RestartServiceReceiver$RestartServiceReceiverSubcomponent.Builder>() {
          @Override
          public ApplicationModule_RestartServiceReceiver$RestartServiceReceiverSubcomponent.Builder
              get() {
            return new RestartServiceReceiverSubcomponentBuilder();
          }
        };
    this.restartServiceReceiverFactoryProvider =
        (Provider) restartServiceReceiverSubcomponentBuilderProvider;
    // Two receiver entries, matching builder(2).
    this.receiverFactoryMapProvider =
        MapProviderFactory
            .<Class<? extends BroadcastReceiver>, AndroidInjector.Factory<? extends BroadcastReceiver>>
                builder(2)
            .put(BootUpReceiver.class, bootUpReceiverFactoryProvider)
            .put(RestartServiceReceiver.class, restartServiceReceiverFactoryProvider)
            .build();
    // The dispatching receiver injector is built from the two-entry map above and passed to
    // MainApplication along with the activity and service injectors.
    this.dispatchingReceiverInjectorProvider =
        DispatchingAndroidInjector_Factory.create(receiverFactoryMapProvider);
    // InstanceFactory returns the seed on every get(); Builder.build() has already rejected a null
    // seed, so this provider never holds null.
    this.seedInstanceProvider = InstanceFactory.create(builder.seedInstance);
    // The raw cast exposes the MainApplication provider as a Provider of Context. DoubleCheck
    // caches the single seed it already returns, so every Context dependent gets the same
    // application object.
    this.contextProvider = DoubleCheck.provider((Provider) seedInstanceProvider);
    // Cached broadcast manager built from the application context; its first use happens through
    // UserPreferences during graph access, not here.
    this.provideBroadcastManagerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideBroadcastManagerFactory.create(contextProvider));
    // Uses the SettingsModule instance held by the builder, which build() fills in when it was
    // still null. Because this provider is not cached, OverlaySettings, MotionCaptureSetting,
    // PushNotificationSetting and InstallReferrerRetriever may each get a separate UserPreferences
    // from their own get() call.
    this.providesUserPreferencesProvider =
        SettingsModule_ProvidesUserPreferencesFactory.create(
            builder.settingsModule, contextProvider, provideBroadcastManagerProvider);
    // Cached with DoubleCheck, so the single OverlaySettings created on first get() is the same
    // object given to MotionCaptureSetting, AppCatalogSyncManager, MainApplication's dependents
    // and every activity, service and receiver that asks for it.
    this.provideOverlaySettingsProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideOverlaySettingsFactory.create(
                contextProvider, providesUserPreferencesProvider));
    // Depends on the cached OverlaySettings, so it must be assigned after
    // provideOverlaySettingsProvider. Both permission activities and OverlayService receive this
    // same cached instance.
    this.provideMotionCaptureSettingProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideMotionCaptureSettingFactory.create(
                contextProvider,
                providesUserPreferencesProvider,
                provideOverlaySettingsProvider));
    // The video chain is ordered trimmer, then editor factory, then edit controller, because each
    // create() captures the provider assigned just before it. Every link is cached, so one trimmer
    // backs one editor factory and one controller.
    this.provideVideoTrimmerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideVideoTrimmerFactory.create());
    this.provideVideoEditorFactoryProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideVideoEditorFactoryFactory.create(
                provideVideoTrimmerProvider));
    this.provideVideoEditControllerProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideVideoEditControllerFactory.create(
                provideVideoEditorFactoryProvider));
    // Cached publish workflow that needs only the application context.
    this.providePublishStoryWorkflowProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvidePublishStoryWorkflowFactory.create(contextProvider));
    // Cached push notification setting; it is shared by the React package and by
    // PushNotificationManager, which is wired later.
    this.providePushNotificationSettingProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvidePushNotificationSettingFactory.create(
                contextProvider, providesUserPreferencesProvider));
    // Six dependencies, all assigned above, must be in place before this line. Five are cached and
    // UserPreferences is not, so each package built here gets a UserPreferences from a new get()
    // call.
    this.provideMuseReactPackageProvider =
        ApplicationModule_ProvideMuseReactPackageFactory.create(
            provideMotionCaptureSettingProvider,
            provideOverlaySettingsProvider,
            provideVideoEditControllerProvider,
            providePublishStoryWorkflowProvider,
            providesUserPreferencesProvider,
            providePushNotificationSettingProvider);
    // Cached retriever built from the context and its own get() of UserPreferences.
    this.provideInstallReferrerRetrieverProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideInstallReferrerRetrieverFactory.create(
                contextProvider, providesUserPreferencesProvider));
    // Cached sync manager that shares the single OverlaySettings instance.
    this.provideAppCatalogSyncManagerProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideAppCatalogSyncManagerFactory.create(
                contextProvider, provideOverlaySettingsProvider));
    // Assigned only after all seven providers it needs exist. The providers below it are used only
    // by subcomponents, which read them later, when an Android object is injected.
    this.mainApplicationMembersInjector =
        MainApplication_MembersInjector.create(
            dispatchingActivityInjectorProvider,
            dispatchingServiceInjectorProvider,
            dispatchingReceiverInjectorProvider,
            provideMuseReactPackageProvider,
            provideInstallReferrerRetrieverProvider,
            provideMotionCaptureSettingProvider,
            provideAppCatalogSyncManagerProvider);
    // Used only by OverlayService injection. It is safe to create it after the MainApplication
    // injector, because subcomponents read these fields when they are built, after the constructor
    // has finished.
    this.provideAppUsageMonitorProvider =
        DoubleCheck.provider(ApplicationModule_ProvideAppUsageMonitorFactory.create(contextProvider));
    this.provideOverlayNotificationProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideOverlayNotificationFactory.create(contextProvider));
    this.provideSystemStatusListenerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideSystemStatusListenerFactory.create());
    // Cached push notification manager shared by both message-handling services; it must come
    // after providePushNotificationSettingProvider, which it captures.
    this.providePushNotificationManagerProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvidePushNotificationManagerFactory.create(
                contextProvider, providePushNotificationSettingProvider));
  }

  /**
   * Fills MainApplication's injected fields from the seven providers set up in initialize(); the
   * dispatching injectors it receives are what later Android objects use to inject themselves.
   */
  @Override
  public void inject(MainApplication mainApplication) {
    mainApplicationMembersInjector.injectMembers(mainApplication);
  }

  /**
   * Collects the inputs for the component. seedInstance must be called before build(), while
   * SettingsModule is filled in by build() when still null.
   */
  private static final class Builder extends ApplicationComponent.Builder {
    private SettingsModule settingsModule;

    private MainApplication seedInstance;

    @Override
    public ApplicationComponent build() {
      // A SettingsModule left unset is replaced by a new one here, so initialize() can always pass
      // builder.settingsModule to the UserPreferences factory.
      if (settingsModule == null) {
        this.settingsModule = new SettingsModule();
      }
      // Fails fast with IllegalStateException when seedInstance was never called, before any
      // provider is created.
      if (seedInstance == null) {
        throw new IllegalStateException(MainApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * checkNotNull throws at once on a null argument, so a null application is reported here
     * rather than at build().
     */
    @Override
    public void seedInstance(MainApplication seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Made fresh for each MainActivity injection by the factory in initialize(). seedInstance must
   * be called before build(), which throws IllegalStateException otherwise.
   */
  private final class MainActivitySubcomponentBuilder
      extends ApplicationModule_MainActivity$MainActivitySubcomponent.Builder {
    private MainActivity seedInstance;

    @Override
    public ApplicationModule_MainActivity$MainActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Short-lived component for one MainActivity; it holds no instances of its own and borrows the
   * outer cached OverlaySettings provider.
   */
  private final class MainActivitySubcomponentImpl
      implements ApplicationModule_MainActivity$MainActivitySubcomponent {
    private MembersInjector<MainActivity> mainActivityMembersInjector;

    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * The members injector is built when this subcomponent is created, so it reads the outer
     * provider fields as they stand after initialize() has finished.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final MainActivitySubcomponentBuilder builder) {
      this.mainActivityMembersInjector =
          MainActivity_MembersInjector.create(DaggerApplicationComponent.this.provideOverlaySettingsProvider);
    }

    /**
     * Injects the shared OverlaySettings into the given activity.
     */
    @Override
    public void inject(MainActivity activity) {
      mainActivityMembersInjector.injectMembers(activity);
    }
  }

  /**
   * Same seeding rules as the MainActivity builder: seedInstance rejects null and build() rejects
   * an unset seed.
   */
  private final class OverlayActivitySubcomponentBuilder
      extends ApplicationModule_OverlayActivity$OverlayActivitySubcomponent.Builder {
    private OverlayActivity seedInstance;

    @Override
    public ApplicationModule_OverlayActivity$OverlayActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(OverlayActivity.class.getCanonicalName() + " must be set");
      }
      return new OverlayActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OverlayActivity seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Gives OverlayActivity the same cached OverlaySettings instance the rest of the graph uses.
   */
  private final class OverlayActivitySubcomponentImpl
      implements ApplicationModule_OverlayActivity$OverlayActivitySubcomponent {
    private MembersInjector<OverlayActivity> overlayActivityMembersInjector;

    private OverlayActivitySubcomponentImpl(OverlayActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final OverlayActivitySubcomponentBuilder builder) {
      this.overlayActivityMembersInjector =
          OverlayActivity_MembersInjector.create(
              DaggerApplicationComponent.this.provideOverlaySettingsProvider);
    }

    @Override
    public void inject(OverlayActivity activity) {
      overlayActivityMembersInjector.injectMembers(activity);
    }
  }

  /**
   * New builder per MotionCapturePermissionsActivity injection; build() throws
   * IllegalStateException until a non-null seed has been set.
   */
  private final class MotionCapturePermissionsActivitySubcomponentBuilder
      extends ApplicationModule_MotionCapturePermissionsActivity$MotionCapturePermissionsActivitySubcomponent
          .Builder {
    private MotionCapturePermissionsActivity seedInstance;

    @Override
    public ApplicationModule_MotionCapturePermissionsActivity$MotionCapturePermissionsActivitySubcomponent
        build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            MotionCapturePermissionsActivity.class.getCanonicalName() + " must be set");
      }
      return new MotionCapturePermissionsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MotionCapturePermissionsActivity seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Supplies only MotionCaptureSetting, which is the cached instance shared with OverlayService
   * and the audio permission activity.
   */
  private final class MotionCapturePermissionsActivitySubcomponentImpl
      implements ApplicationModule_MotionCapturePermissionsActivity$MotionCapturePermissionsActivitySubcomponent {
    private MembersInjector<MotionCapturePermissionsActivity>
        motionCapturePermissionsActivityMembersInjector;

    private MotionCapturePermissionsActivitySubcomponentImpl(
        MotionCapturePermissionsActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MotionCapturePermissionsActivitySubcomponentBuilder builder) {
      this.motionCapturePermissionsActivityMembersInjector =
          MotionCapturePermissionsActivity_MembersInjector.create(
              DaggerApplicationComponent.this.provideMotionCaptureSettingProvider);
    }

    @Override
    public void inject(MotionCapturePermissionsActivity activity) {
      motionCapturePermissionsActivityMembersInjector.injectMembers(activity);
    }
  }

  /**
   * New builder per OverlayServiceRestartActivity injection, with the same null and unset-seed
   * checks as the other builders.
   */
  private final class OverlayServiceRestartActivitySubcomponentBuilder
      extends ApplicationModule_OverlayServiceRestartActivity$OverlayServiceRestartActivitySubcomponent
          .Builder {
    private OverlayServiceRestartActivity seedInstance;

    @Override
    public ApplicationModule_OverlayServiceRestartActivity$OverlayServiceRestartActivitySubcomponent
        build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            OverlayServiceRestartActivity.class.getCanonicalName() + " must be set");
      }
      return new OverlayServiceRestartActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OverlayServiceRestartActivity seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Injects the shared OverlaySettings into the restart activity.
   */
  private final class OverlayServiceRestartActivitySubcomponentImpl
      implements ApplicationModule_OverlayServiceRestartActivity$OverlayServiceRestartActivitySubcomponent {
    private MembersInjector<OverlayServiceRestartActivity>
        overlayServiceRestartActivityMembersInjector;

    private OverlayServiceRestartActivitySubcomponentImpl(
        OverlayServiceRestartActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final OverlayServiceRestartActivitySubcomponentBuilder builder) {
      this.overlayServiceRestartActivityMembersInjector =
          OverlayServiceRestartActivity_MembersInjector.create(
              DaggerApplicationComponent.this.provideOverlaySettingsProvider);
    }

    @Override
    public void inject(OverlayServiceRestartActivity activity) {
      overlayServiceRestartActivityMembersInjector.injectMembers(activity);
    }
  }

  /**
   * New builder per AudioRecordingPermissionActivity injection; build() fails with
   * IllegalStateException if seedInstance was skipped.
   */
  private final class AudioRecordingPermissionActivitySubcomponentBuilder
      extends ApplicationModule_AudioRecordingPermissionActivity$AudioRecordingPermissionActivitySubcomponent
          .Builder {
    private AudioRecordingPermissionActivity seedInstance;

    @Override
    public ApplicationModule_AudioRecordingPermissionActivity$AudioRecordingPermissionActivitySubcomponent
        build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            AudioRecordingPermissionActivity.class.getCanonicalName() + " must be set");
      }
      return new AudioRecordingPermissionActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AudioRecordingPermissionActivity seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Uses MotionCaptureSetting, the same cached object the motion capture permission activity
   * receives.
   */
  private final class AudioRecordingPermissionActivitySubcomponentImpl
      implements ApplicationModule_AudioRecordingPermissionActivity$AudioRecordingPermissionActivitySubcomponent {
    private MembersInjector<AudioRecordingPermissionActivity>
        audioRecordingPermissionActivityMembersInjector;

    private AudioRecordingPermissionActivitySubcomponentImpl(
        AudioRecordingPermissionActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AudioRecordingPermissionActivitySubcomponentBuilder builder) {
      this.audioRecordingPermissionActivityMembersInjector =
          AudioRecordingPermissionActivity_MembersInjector.create(
              DaggerApplicationComponent.this.provideMotionCaptureSettingProvider);
    }

    @Override
    public void inject(AudioRecordingPermissionActivity activity) {
      audioRecordingPermissionActivityMembersInjector.injectMembers(activity);
    }
  }

  /**
   * New builder per OverlayService injection, registered in the three-entry service map.
   */
  private final class OverlayServiceSubcomponentBuilder
      extends ApplicationModule_OverlayService$OverlayServiceSubcomponent.Builder {
    private OverlayService seedInstance;

    @Override
    public ApplicationModule_OverlayService$OverlayServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(OverlayService.class.getCanonicalName() + " must be set");
      }
      return new OverlayServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OverlayService seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * OverlayService takes the most dependencies of any injected object here. All five come from the
   * outer component and are cached, so repeated service injections reuse the same instances.
   */
  private final class OverlayServiceSubcomponentImpl
      implements ApplicationModule_OverlayService$OverlayServiceSubcomponent {
    private MembersInjector<OverlayService> overlayServiceMembersInjector;

    private OverlayServiceSubcomponentImpl(OverlayServiceSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final OverlayServiceSubcomponentBuilder builder) {
      // All five providers must already be assigned in the outer initialize(); the last three are
      // assigned after the MainApplication injector but still before any service can be injected.
      this.overlayServiceMembersInjector =
          OverlayService_MembersInjector.create(
              DaggerApplicationComponent.this.provideOverlaySettingsProvider,
              DaggerApplicationComponent.this.provideMotionCaptureSettingProvider,
              DaggerApplicationComponent.this.provideAppUsageMonitorProvider,
              DaggerApplicationComponent.this.provideOverlayNotificationProvider,
              DaggerApplicationComponent.this.provideSystemStatusListenerProvider);
    }

    @Override
    public void inject(OverlayService service) {
      overlayServiceMembersInjector.injectMembers(service);
    }
  }

  /**
   * New builder per FcmMessagingService injection, with the usual null and unset-seed checks.
   */
  private final class FcmMessagingServiceSubcomponentBuilder
      extends ApplicationModule_FcmMessagingService$FcmMessagingServiceSubcomponent.Builder {
    private FcmMessagingService seedInstance;

    @Override
    public ApplicationModule_FcmMessagingService$FcmMessagingServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            FcmMessagingService.class.getCanonicalName() + " must be set");
      }
      return new FcmMessagingServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FcmMessagingService seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Receives the cached PushNotificationManager, the same instance given to ADMMessageHandler.
   */
  private final class FcmMessagingServiceSubcomponentImpl
      implements ApplicationModule_FcmMessagingService$FcmMessagingServiceSubcomponent {
    private MembersInjector<FcmMessagingService>
        fcmMessagingServiceMembersInjector;

    private FcmMessagingServiceSubcomponentImpl(FcmMessagingServiceSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final FcmMessagingServiceSubcomponentBuilder builder) {
      this.fcmMessagingServiceMembersInjector =
          FcmMessagingService_MembersInjector.create(
              DaggerApplicationComponent.this.providePushNotificationManagerProvider);
    }

    @Override
    public void inject(FcmMessagingService service) {
      fcmMessagingServiceMembersInjector.injectMembers(service);
    }
  }

  /**
   * New builder per ADMMessageHandler injection; the service map stores it under
   * ADMMessageHandler.class.
   */
  private final class ADMMessageHandlerSubcomponentBuilder
      extends ApplicationModule_AdmMessageHandler$ADMMessageHandlerSubcomponent.Builder {
    private ADMMessageHandler seedInstance;

    @Override
    public ApplicationModule_AdmMessageHandler$ADMMessageHandlerSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ADMMessageHandler.class.getCanonicalName() + " must be set");
      }
      return new ADMMessageHandlerSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ADMMessageHandler seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Shares the cached PushNotificationManager with the FCM service, so both message paths act on
   * one manager.
   */
  private final class ADMMessageHandlerSubcomponentImpl
      implements ApplicationModule_AdmMessageHandler$ADMMessageHandlerSubcomponent {
    private MembersInjector<ADMMessageHandler>
        admMessageHandlerMembersInjector;

    private ADMMessageHandlerSubcomponentImpl(ADMMessageHandlerSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ADMMessageHandlerSubcomponentBuilder builder) {
      this.admMessageHandlerMembersInjector =
          ADMMessageHandler_MembersInjector.create(
              DaggerApplicationComponent.this.providePushNotificationManagerProvider);
    }

    @Override
    public void inject(ADMMessageHandler handler) {
      admMessageHandlerMembersInjector.injectMembers(handler);
    }
  }

  /**
   * New builder per BootUpReceiver injection, found through the two-entry receiver map.
   */
  private final class BootUpReceiverSubcomponentBuilder
      extends ApplicationModule_BootUpReceiver$BootUpReceiverSubcomponent.Builder {
    private BootUpReceiver seedInstance;

    @Override
    public ApplicationModule_BootUpReceiver$BootUpReceiverSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(BootUpReceiver.class.getCanonicalName() + " must be set");
      }
      return new BootUpReceiverSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BootUpReceiver seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Injects the shared OverlaySettings into the boot receiver.
   */
  private final class BootUpReceiverSubcomponentImpl
      implements ApplicationModule_BootUpReceiver$BootUpReceiverSubcomponent {
    private MembersInjector<BootUpReceiver> bootUpReceiverMembersInjector;

    private BootUpReceiverSubcomponentImpl(BootUpReceiverSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final BootUpReceiverSubcomponentBuilder builder) {
      this.bootUpReceiverMembersInjector =
          BootUpReceiver_MembersInjector.create(DaggerApplicationComponent.this.provideOverlaySettingsProvider);
    }

    @Override
    public void inject(BootUpReceiver receiver) {
      bootUpReceiverMembersInjector.injectMembers(receiver);
    }
  }

  /**
   * New builder per RestartServiceReceiver injection, with the same checks on the seed as every
   * other builder.
   */
  private final class RestartServiceReceiverSubcomponentBuilder
      extends ApplicationModule_RestartServiceReceiver$RestartServiceReceiverSubcomponent.Builder {
    private RestartServiceReceiver seedInstance;

    @Override
    public ApplicationModule_RestartServiceReceiver$RestartServiceReceiverSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            RestartServiceReceiver.class.getCanonicalName() + " must be set");
      }
      return new RestartServiceReceiverSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RestartServiceReceiver seedInstance) {
      this.seedInstance = Preconditions.checkNotNull(seedInstance);
    }
  }

  /**
   * Gives RestartServiceReceiver the same cached OverlaySettings instance used by the activities
   * and OverlayService.
   */
  private final class RestartServiceReceiverSubcomponentImpl
      implements ApplicationModule_RestartServiceReceiver$RestartServiceReceiverSubcomponent {
    private MembersInjector<RestartServiceReceiver>
        restartServiceReceiverMembersInjector;

    private RestartServiceReceiverSubcomponentImpl(
        RestartServiceReceiverSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final RestartServiceReceiverSubcomponentBuilder builder) {
      this.restartServiceReceiverMembersInjector =
          RestartServiceReceiver_MembersInjector.create(
              DaggerApplicationComponent.this.provideOverlaySettingsProvider);
    }

    /**
     * Delegates to the members injector made in initialize(); the OverlaySettings provider is
     * resolved at this call, so the first caller anywhere in the graph creates the shared
     * instance.
     */
    @Override
    public void inject(RestartServiceReceiver receiver) {
      restartServiceReceiverMembersInjector.injectMembers(receiver);
    }
  }
}
