/*
 * Runs the floating game overlay as a foreground service: it watches which app is in front, shows
 * or hides the overlay icon and front-camera layer for each package, and feeds show, hide, click
 * and permission events into a capture state machine chosen by the capture mode. Setup happens in
 * onStartCommand, where the icon layer, the state machine, the listener store, the camera layer
 * and the listener registrations are built in that order, each using what the one before made.
 * Messages from the overlay views arrive as local "OVERLAY_EVENT" broadcasts. On destroy the
 * service tears everything down and broadcasts a restart request.
 */
package com.amazon.muse.overlay;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.MainActivity;
import com.amazon.muse.OverlayActivity;
import com.amazon.muse.analytics.Action;
import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.analytics.Attributes;
import com.amazon.muse.analytics.EventType;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCapture;
import com.amazon.muse.gamerecall.MotionCaptureCallback;
import com.amazon.muse.gamerecall.RecallContentCapture;
import com.amazon.muse.gamerecall.VideoContentCapture;
import com.amazon.muse.helpers.ApplicationLifecycleHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.logging.TimerInfo;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.notification.inapp.OverlayNotification;
import com.amazon.muse.overlay.capturestatemachines.NoPermissionStateMachine;
import com.amazon.muse.overlay.capturestatemachines.OverlayStateMachine;
import com.amazon.muse.overlay.capturestatemachines.RecallModeStateMachine;
import com.amazon.muse.overlay.capturestatemachines.VideoModeStateMachine;
import com.amazon.muse.receivers.RestartServiceReceiver;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.statemachine.definition.StateKind;
import com.amazon.muse.utils.AppUtils;
import com.amazon.muse.utils.DeepLinkUriBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;

import dagger.android.AndroidInjection;

import java.util.HashMap;

import javax.inject.Inject;

import lombok.NonNull;

public class OverlayService extends Service {

    private static final MuseLog logger = Logger.getLogger(OverlayService.class);
    /**
     * Package the overlay is shown for; it is set when a package qualifies for the overlay and
     * cleared to null when the overlay is hidden.
     */
    private String currentPackage = null;
    /**
     * Last package reported by the app usage monitor, whether or not the overlay was shown for it;
     * used to re-evaluate the overlay on refresh and permission changes.
     */
    private String runningPackage = null;
    /**
     * Package the overlay was last shown for, kept after currentPackage is cleared so the menu and
     * "DISABLE_OVERLAY" can still name it.
     */
    private String lastPackage = null;
    private MuseOverlayIconLayer mIconOverlayLayer = null;
    private CameraOverlayLayer mCameraOverlayLayer = null;
    private OverlayStateMachine overlayStateMachine = null;
    /**
     * Static, so it describes the listener registration across service instances rather than per
     * instance.
     */
    private static boolean appUsageListenerRunning = false;
    /**
     * Guards showOverlayIcon and hideOverlayIcon so repeated package events don't restart the icon
     * or resend state machine events.
     */
    private Boolean overlayIconRunning = false;

    @Inject
    AppUsageMonitor appUsageMonitor;
    @Inject
    MotionCapture motionCapture;
    @Inject
    MotionCaptureSetting motionCaptureSetting;
    @Inject
    OverlayListenerStore overlayListenerStore;
    @Inject
    OverlaySettings overlaySettings;
    @Inject
    OverlayNotification overlayNotification;
    @Inject
    SystemStatusListener systemStatusListener;

    private AppUsageMonitor.AppUsageListener appUsageListener = null;

    @Override
    public void onCreate() {
        // Injection must run first, because the receiver and every later callback use the injected
        // fields.
        AndroidInjection.inject(this);
        registerLocalReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with an action only handles that action; the components are built only from an
        // action-less or null intent, such as the null intent a sticky service is restarted with.
        if (intent != null && intent.getAction() != null) {
            handleIntent(intent);
        } else if (overlaySettings.isEnabled()) {
            logger.i("Starting Overlay Service");

            // Fresco is initialized before the overlay layers are built.
            Fresco.initialize(this);

            // A capture object is only built here when injection left the field null; the factory
            // picks it by capture mode.
            if (motionCapture == null) {
                motionCapture = MotionCaptureFactory.get(this, motionCaptureSetting);
                MotionCaptureCallback.setCallback(motionCapture);
            }
            initializeOverlayComponents();
            // Calling startForeground here meets the Android rule for services started with
            // startForegroundService on Android O and later.
            initService();

            return Service.START_STICKY;
        } else {
            logger.i("Stopping Overlay Service");
            stopSelf();
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown order matters: deinitListener detaches the interaction listener from the icon
        // layer, so it runs before the icon layer is destroyed and set to null.
        if (this.motionCapture != null) {
            motionCapture.stop();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(localMessageReceiver);

        systemStatusListener.stop();
        deinitListener();
        deinitIconOverlayLayer();
        deinitCameraOverlayLayer();
        deinitService();

        // Broadcast a message to ask us to regenerate.
        Intent intent = new Intent("com.amazon.muse.RESTART_OVERLAY");
        // Setting the class makes the broadcast explicit, so it is delivered to
        // RestartServiceReceiver.
        intent.setClass(getApplicationContext(), RestartServiceReceiver.class);
        this.sendBroadcast(intent);

    }

    /**
     * Dispatches the "message" extra of local "OVERLAY_EVENT" broadcasts; unknown messages fall
     * through the switch and are ignored.
     */
    private BroadcastReceiver localMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            logger.d("Receiver: Got message: " + message);
            switch (message) {
                case "REGISTER_APP_USAGE":
                    // The flag stops the listener from being registered twice; the icon is shown
                    // at once if the current package already qualifies.
                    if (!appUsageListenerRunning) {
                        appUsageMonitor.registerAppUsageListener(appUsageListener);
                        appUsageListenerRunning = true;
                        if (overlaySettings.shouldShowOverlay(currentPackage)) {
                            showOverlayIcon(null);
                        }
                    }
                    break;
                case "DEREGISTER_APP_USAGE":
                    appUsageMonitor.deregisterAppUsageListener(appUsageListener);
                    appUsageListenerRunning = false;
                    hideOverlayIcon();
                    break;
                case "ICON_CLICKED":
                    onIconClicked();
                    break;
                case "ICON_MOVED":
                    try {
                        // Missing coordinates default to 0; any failure while saving the position
                        // is logged with a metric instead of reaching the receiver.
                        int x = intent.getIntExtra("x", 0);
                        int y = intent.getIntExtra("y", 0);
                        onIconMoved(x, y);
                    } catch (Exception ex) {
                        logger.e("onIconMoved failed", ex,
                                new Metric(MetricNS.OVERLAY_ICON, MetricResult.ERROR,
                                        "IconPositionChanged")
                        );
                    }
                    break;
                case "ICON_MENU_PRESSED":
                    onIconMenuPressed(false);
                    break;
                case "RESTART":
                    restart();
                    break;
                case "OVERLAY_REFRESH":
                    // Re-runs the show or hide decision for the app currently in front, e.g. after
                    // overlay settings change.
                    handlePackageChanged(runningPackage);
                    break;
                case "OVERLAY_PERMISSION_CHANGED":
                    onPermissionsAsked();
                    break;
                case "DEFAULT_POLLING":
                    appUsageMonitor.setDefaultPollingInterval();
                    break;
                case "LONG_POLLING":
                    appUsageMonitor.setLongPollingInterval();
                    break;
                case "CAMERA_CLICKED":
                    onCameraClicked();
                    break;
                case "CAMERA_MOVED": {
                    try {
                        int x = intent.getIntExtra("x", 0);
                        int y = intent.getIntExtra("y", 0);
                        onCameraMoved(x, y);
                    } catch (Exception ex) {
                        logger.e(ex.getLocalizedMessage(), new Metric(MetricNS.OVERLAY_CAMERA, MetricResult.ERROR, "CameraPositionChanged"));
                    }
                    break;
                }
                case "DISABLE_OVERLAY":
                    // Nothing is sent until the overlay has been shown and hidden at least once,
                    // since only hideOverlay sets lastPackage.
                    if (lastPackage != null) {
                        Intent msgIntent = new Intent("PackageDisabled");
                        msgIntent.putExtra("name", lastPackage);
                        LocalBroadcastManager.getInstance(
                                getApplicationContext()
                        ).sendBroadcast(msgIntent);
                    }
                    break;
            }
        }
    };

    private void registerLocalReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                localMessageReceiver, new IntentFilter("OVERLAY_EVENT")
        );
    }

    /**
     * Starts the service only when it isn't running and the overlay is enabled; on Android O and
     * later it must go through startForegroundService, which the service answers with
     * startForeground in initService.
     */
    public static void tryStarting(
            Context context, @NonNull OverlaySettings overlaySettings) {
        final int sdkInt = Build.VERSION.SDK_INT;

        if (!AppUtils.isServiceRunning(OverlayService.class, context)
                && overlaySettings != null && overlaySettings.isEnabled()) {
            if (sdkInt >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, OverlayService.class));
            } else {
                context.startService(new Intent(context, OverlayService.class));
            }
        }
    }

    private void handleIntent(Intent intent) {
        // Actions are ignored until the app usage monitor has reported at least one package.
        if (runningPackage == null) {
            return;
        }

        Intent openIntent = null;
        if (intent.getAction().equals("OPEN")) {
            // With no overlay package and the overlay not in front, the native settings screen in
            // MainActivity is opened; otherwise the overlay activity opens on its settings deep
            // link.
            if (currentPackage == null && !this.overlaySettings.isOverlayInForeground()) {
                openIntent = new Intent(this, MainActivity.class);
                openIntent.setData(DeepLinkUriBuilder.getNativeSettingsUri());
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (currentPackage != null || this.overlaySettings.isOverlayInForeground()) {
                openIntent = getIntentToOpenOverlayActivity();
                openIntent.setData(DeepLinkUriBuilder.getOverlaySettingsUri());
            }

            if (openIntent != null) {
                openIntent.setAction(Intent.ACTION_VIEW);
                this.startActivity(openIntent);
            }
        }
    }

    /**
     * Order is required: the state machine is built around the icon layer, the listener store
     * needs both, the camera layer takes its listener from the store, and registration comes last
     * because the app usage listener can fire handlePackageChanged, which uses all of them.
     */
    private void initializeOverlayComponents() {
        systemStatusListener.start(this.getApplicationContext());
        initIconOverlayLayer();
        initOverlayStateMachine();
        createListeners();
        initCameraOverlayLayer();
        registerListeners();
    }

    private void createListeners() {
        // Create the icon and event listeners.
        overlayListenerStore = new OverlayListenerStore();

        overlayListenerStore.initListeners(
                mIconOverlayLayer.getOverlayIcon(),
                getApplicationContext(),
                overlayStateMachine
        );
        if (appUsageListener == null) {
            // The app usage listener is kept across calls so deinitListener can deregister the
            // same instance.
            appUsageListener = this::handlePackageChanged;
        }
    }

    private void initService() {
        Notification notification = overlayNotification.createNotification();
        startForeground(999, notification);
    }

    private void deinitService() {
        // Passing true also removes the notification that initService posted.
        stopForeground(true);
    }

    private void initOverlayStateMachine() {
        // The machine is built once; without screen recording permission a NoPermission machine is
        // used, otherwise RECALL or VIDEO mode selects the matching machine, and the chosen kind
        // is logged to analytics.
        if (overlayStateMachine == null) {
            if (!this.motionCaptureSetting.isPermissionAvailable()) {
                AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayStateMachine,
                        Attributes.builder().value("NoPermission").build());
                overlayStateMachine = new NoPermissionStateMachine(mIconOverlayLayer);
            } else {
                if (this.motionCaptureSetting.getMode() == CaptureMode.RECALL) {
                    overlayStateMachine = new RecallModeStateMachine(motionCapture, mIconOverlayLayer);
                    AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayStateMachine,
                            Attributes.builder().value("Recall").build());
                } else if (this.motionCaptureSetting.getMode() == CaptureMode.VIDEO) {
                    AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayStateMachine,
                            Attributes.builder().value("Video").build());
                    overlayStateMachine = new VideoModeStateMachine(motionCapture, mIconOverlayLayer);
                }
            }
            overlayStateMachine.start();
        }
    }

    private void initCameraOverlayLayer() {
        if (mCameraOverlayLayer == null) {
            mCameraOverlayLayer = new CameraOverlayLayer(this, this.overlayListenerStore.getCameraInteractionEventListener(),
                    motionCaptureSetting, overlaySettings);
        }
    }

    private void deinitCameraOverlayLayer() {
        // After stop and destroy the field is set to null, so a later initCameraOverlayLayer
        // builds a new layer.
        if(mCameraOverlayLayer != null) {
            mCameraOverlayLayer.stop();
            mCameraOverlayLayer.destroy();
        }
        mCameraOverlayLayer = null;
    }

    private boolean shouldShowCameraOverlay() {
        return overlaySettings.shouldShowOverlay(currentPackage) && motionCaptureSetting.isFrontCameraEnabled();
    }

    private void startCameraOverlay() {
        if(mCameraOverlayLayer != null && shouldShowCameraOverlay()) {
            // -1 is passed as the default x and y for when no position is stored for the package.
            final int defaultPosition = -1;
            // Position is looked up per package, so it relies on currentPackage having been set
            // first.
            OverlaySettings.OverlayPosition pos = overlaySettings.getCameraPosition(currentPackage, defaultPosition, defaultPosition);
            mCameraOverlayLayer.start(pos.getXVal(), pos.getYVal());
        }
    }

    private void stopCameraOverlay() {
        if (mCameraOverlayLayer != null) {
            mCameraOverlayLayer.stop();
        }
    }

    private void initIconOverlayLayer() {
        if (mIconOverlayLayer == null) {
            mIconOverlayLayer = new MuseOverlayIconLayer(this, motionCaptureSetting, overlaySettings);
        }
    }

    private void deinitIconOverlayLayer() {
        if(mIconOverlayLayer != null) {
            mIconOverlayLayer.stop();
            mIconOverlayLayer.destroy();
        }
        mIconOverlayLayer = null;
    }

    private void startIconOverlay() {
        if (mIconOverlayLayer != null) {
            final int defaultPosition = -1;
            OverlaySettings.OverlayPosition pos = overlaySettings.getIconPosition(currentPackage, defaultPosition, defaultPosition);
            mIconOverlayLayer.start(pos.getXVal(), pos.getYVal());
        }
    }

    private void stopIconOverlay() {
        if (mIconOverlayLayer != null) {
            mIconOverlayLayer.stop();
        }
    }

    private void registerListeners() {
        motionCaptureSetting.addSettingsChangeListener(overlayListenerStore.getMotionCaptureSettingListener());
        overlaySettings.addSettingsChangeListener(overlayListenerStore.getOverlaySettingsChangeListener());
        motionCapture.setListener(overlayListenerStore.getMotionCaptureListener());
        mIconOverlayLayer.setInteractionEventListener(overlayListenerStore.getInteractionEventListener());
        appUsageMonitor.registerAppUsageListener(appUsageListener);
    }

    private void handlePackageChanged(String packageName) {
        TimerInfo info = logger.time_release("ShouldShowOverlay");
        runningPackage = packageName;

        // Both the per-package setting and the screen drawing permission are needed;
        // currentPackage is set before showing so that the icon position, the ShowOverlay event
        // and the camera check all use the new package.
        if (overlaySettings.shouldShowOverlay(packageName) && overlaySettings.hasScreenDrawingPermission()) {
            currentPackage = packageName;
            showOverlayIcon(info);

            if (shouldShowCameraOverlay()) {
                startCameraOverlay();
            } else {
                stopCameraOverlay();
            }
        } else {
            /* Hide the overlay for other apps; for this app itself only when it is in the foreground. */
            if (getApplicationContext().getPackageName().equals(packageName)) {
                // For this app's own package the overlay is hidden only while isMuseInForeground
                // reports true; otherwise it stays as it was.
                if (overlaySettings.isMuseInForeground()) {
                    hideOverlay(info);
                }
            } else {
                hideOverlay(info);
            }
        }
    }

    private void hideOverlay(TimerInfo info) {
        // When the icon isn't showing, nothing is hidden and currentPackage is not cleared either.
        if (!overlayIconRunning) {
            return;
        }

        logger.time_log(info, "overlay icon concealed.",
                new Metric(MetricNS.OVERLAY_ICON, MetricResult.SUCCESS, "OverlayIconConcealed"));

        hideOverlayIcon();
        stopCameraOverlay();

        // Remember the last shown package before clearing the current one.
        if (this.currentPackage != null) {
            this.lastPackage = this.currentPackage;
        }
        this.currentPackage = null;
    }

    private void deinitListener() {
        // Each step is null-checked so teardown still completes when setup stopped partway.
        if (appUsageMonitor != null) {
            appUsageMonitor.deregisterAppUsageListener(appUsageListener);
            logger.i("app usage Monitor removed from Overlay");
        }
        appUsageListener = null;

        // Without a store nothing else was registered, so the remaining steps are skipped.
        if (overlayListenerStore == null) {
            return;
        }

        if (motionCaptureSetting != null) {
            motionCaptureSetting.removeSettingsChangeListener(overlayListenerStore.getMotionCaptureSettingListener());
        }
        if (overlaySettings != null) {
            overlaySettings.removeSettingsChangeListener(overlayListenerStore.getOverlaySettingsChangeListener());
        }
        if (motionCapture != null) {
            motionCapture.removeListener();
        }
        if(mIconOverlayLayer != null) {
            mIconOverlayLayer.removeInteractionEventListener();
        }
        overlayListenerStore.destroyListeners();
        logger.i("Overlay Service purge complete");
    }

    private void restart() {
        // Stopping leads to onDestroy, which broadcasts the restart request; this method does no
        // restart work of its own.
        stopSelf();
    }

    private void showOverlayIcon(TimerInfo info) {
        if (overlayIconRunning) {
            return;
        }

        // Marks the overlay as in the foreground before the icon is started, when the lifecycle
        // helper exists.
        if (ApplicationLifecycleHelper.getInstance() != null) {
            ApplicationLifecycleHelper.getInstance().setOverlayInForeground();
        }
        logger.d("Tracked session and lifecycle overlay in foreground.");

        startIconOverlay();

        // The show event is sent after the icon overlay has been started.
        overlayStateMachine.handleEvent("ShowOverlay", new HashMap<String, Object>() {{
            put("packageName", currentPackage);
        }});

        if (info != null) {
            logger.time_log(info,
                    "overlay icon displayed",
                    new Metric(MetricNS.OVERLAY_ICON, MetricResult.SUCCESS, "OvelayIconDisplayed")
            );
        }

        // The flag is set only after the icon has started and the event has been sent.
        overlayIconRunning = true;
        AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayIcon,
                Attributes.builder()
                        .overlayIconState(OverlayIconState.ON.name())
                        .gameName(currentPackage)
                        .build());
    }

    private void hideOverlayIcon() {
        if (!overlayIconRunning) {
            return;
        }

        stopIconOverlay();

        // Sent after the icon layer has stopped; the flag is then cleared so a later show can run
        // again.
        overlayStateMachine.handleEvent("HideOverlay");
        overlayIconRunning = false;
        AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayIcon,
                Attributes.builder()
                        .overlayIconState(OverlayIconState.OFF.name())
                        .gameName(currentPackage)
                        .build());
    }

    private void onIconClicked() {
        // A disabled icon opens the menu with the permission view; without screen recording
        // permission the click asks for permission; otherwise the click is logged and sent to the
        // state machine.
        if (overlaySettings.isIconDisabled()) {
            onIconMenuPressed(true);
        } else if (motionCaptureSetting.isPermissionAvailable()) {
            AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayIconClicked,
                    Attributes.builder()
                            .overlayIconState(mIconOverlayLayer.getOverlayIcon().getIconState().name())
                            .gameName(currentPackage)
                            .action(Action.Click)
                            .build());
            // When the machine is in "Paused" in VIDEO mode, the package's partial recording is
            // dropped and ClickOverlay is sent, before the ClickOverlay below.
            if (this.overlayStateMachine.getCurrentState().getName().equals("Paused")
                    && this.motionCaptureSetting.getMode().equals(CaptureMode.VIDEO)) {
                motionCaptureSetting.removePartialRecordedPackage(currentPackage);
                this.overlayStateMachine.handleEvent("ClickOverlay", new HashMap<String, Object>() {{
                    put("packageName", currentPackage);
                }});
            }

            overlayStateMachine.handleEvent("ClickOverlay", new HashMap<String, Object>() {{
                put("packageName", currentPackage);
            }});
        } else {
            AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayIconClicked,
                    Attributes.builder()
                            .overlayIconState(mIconOverlayLayer.getOverlayIcon().getIconState().name())
                            .gameName(currentPackage)
                            .action(Action.AskPermission)
                            .build());
            motionCaptureSetting.askForScreenRecordingPermission();
        }
    }

    private Intent getIntentToOpenOverlayActivity() {
        Intent intent = new Intent(this, OverlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // While the overlay is in front, currentPackage may already be cleared by hideOverlay, so
        // the saved lastPackage is passed instead.
        if (this.overlaySettings.isOverlayInForeground()) {
            intent.putExtra("packageName", this.lastPackage);
        } else {
            intent.putExtra("packageName", this.currentPackage);
        }

        // The error code is added only when the state machine's current state is of kind Error.
        if (StateKind.Error.equals(overlayStateMachine.getCurrentState().getKind())) {
            intent.putExtra("errorCode", overlayStateMachine.getErrorCode().getErrorCode());
        }

        return intent;
    }

    private void onIconMenuPressed(boolean showPermissionsOnOpen) {
        // The flag is set before the activity starts so the opened menu can read it.
        overlaySettings.showPermissionMenu = showPermissionsOnOpen;
        AnalyticsEventHandler.getInstance().logEvent(EventType.OverlayMenuIconClicked,
                Attributes.builder()
                        .overlayIconState(mIconOverlayLayer.getOverlayIcon().getIconState().name())
                        .action(showPermissionsOnOpen ? Action.AskPermission : Action.Click)
                        .gameName(currentPackage)
                        .build());
        logger.i("Menu pressed");
        startActivity(getIntentToOpenOverlayActivity());
    }


    private void onIconMoved(int x, int y) {
        logger.d("Moved " + currentPackage + ", x " + x + ", y " + y);
        // Positions are stored per package and read back by startIconOverlay the next time the
        // icon starts.
        overlaySettings.setIconPosition(currentPackage, x, y);
    }

    private void onCameraMoved(int x, int y) {
        logger.d("Moved Camera" + currentPackage + ", x " + x + ", y " + y);
        overlaySettings.setCameraPosition(currentPackage, x, y);
    }

    private void onCameraClicked() {
        logger.d("Camera click");
    }

    private void onPermissionsAsked() {
        // The overlay is re-evaluated for the front app first, then the disabled state is updated
        // to match the permission.
        handlePackageChanged(runningPackage);
        if (motionCaptureSetting.isPermissionAvailable()) {
            // Checked before setIconDisabled(false) below, so "DisabledResolved" is sent only when
            // the icon was disabled.
            if (overlaySettings.isIconDisabled()) {
                overlayStateMachine.handleEvent("DisabledResolved");
            }
            motionCaptureSetting.sendOverlayDisabledEvent(false);
            overlaySettings.setIconDisabled(false);
            overlaySettings.setStartFtueBubble(true);
        } else {
            motionCaptureSetting.sendOverlayDisabledEvent(true);
            overlaySettings.setIconDisabled(true);
            overlaySettings.setStartFtueBubble(false);
            overlayStateMachine.handleEvent("Disabled");
        }
        // Called last, after the disabled state and events above are updated.
        motionCaptureSetting.didPermissionsChange();
    }

    /**
     * Builds the capture object for the configured mode: RECALL and VIDEO each map to their own
     * capture class, and any other mode throws IllegalArgumentException.
     */
    public static class MotionCaptureFactory {

        public static MotionCapture get(final Context application, MotionCaptureSetting motionCaptureSetting) {
            CaptureMode captureMode = motionCaptureSetting.getMode();
            switch (captureMode) {
                case RECALL:
                    return new RecallContentCapture(application, motionCaptureSetting);
                case VIDEO:
                    return new VideoContentCapture(application, motionCaptureSetting);
                default:
                    throw new IllegalArgumentException(ERROR_MSG);
            }

        }

        private static final String ERROR_MSG = "Unsupported Capture Mode";
    }

}
