/*
 * Watches battery, power-saver and screen or lock broadcasts, and turns them into local
 * OVERLAY_EVENT broadcasts whose message is either a polling mode or an app-usage register or
 * deregister request. start stores the context, registers the receiver and evaluates both energy
 * and screen state at once, so listeners receive initial messages; stop unregisters the receiver.
 * On an energy change the sticky battery intent and the power-save flag are read again, then
 * LONG_POLLING or DEFAULT_POLLING is sent. On a screen change the keyguard and interactivity are
 * checked. The PowerManager and KeyguardManager are cached lazily from the stored context, so
 * start must run before any of this work.
 */
package com.amazon.muse.overlay;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

public class SystemStatusListener {
    private static final MuseLog logger = Logger.getLogger(SystemStatusListener.class);
    /**
     * Built in the constructor but registered only by start, with the action filter assembled in
     * registerGlobalReceiver.
     */
    private BroadcastReceiver globalMessageReceiver;
    /**
     * These three flags are recomputed on every energy event and are read only by
     * handleBatteryUpdates.
     */
    private boolean batteryLow = false;
    private boolean isCharging = false;
    private boolean isPowerSaverMode = false;
    private Context context;
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;
    private Intent batteryStatus;

    public SystemStatusListener() {
        globalMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                logger.d("GlobalMessageReceiver: Got message: " + action);
                // Battery and power actions lead to energy handling, screen and dream actions lead
                // to screen handling, and any other action is ignored.
                switch(action) {
                    case Intent.ACTION_BATTERY_LOW:
                    case Intent.ACTION_BATTERY_OKAY:
                    case Intent.ACTION_POWER_CONNECTED:
                    case Intent.ACTION_POWER_DISCONNECTED:
                    case PowerManager.ACTION_POWER_SAVE_MODE_CHANGED:
                        handleEnergyStatus();
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                    case Intent.ACTION_DREAMING_STARTED:
                    case Intent.ACTION_DREAMING_STOPPED:
                    case Intent.ACTION_USER_PRESENT:
                        handleScreenStatus();
                        break;
                }
            }
        };
    }

    public void start(Context context) {
        // Setting things up
        this.context = context;
        // The receiver is registered before the initial checks run, and the context has already
        // been stored by then, so a broadcast that arrives during start finds the managers
        // obtainable.
        registerGlobalReceiver(context);
        handleEnergyStatus();
        handleScreenStatus();
    }

    private void initPowerManager() {
        if (powerManager == null) {
            powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        }
    }

    private void initKeyguardManager() {
        if (keyguardManager == null ) {
            keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns its last Intent
     * without subscribing. It is taken anew on each energy change, so the level and charging checks
     * read the current state.
     */
    private void initBatteryService() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryStatus = context.registerReceiver(null, iFilter);
    }

    private void handleScreenStatus() {
        initKeyguardManager();
        initPowerManager();
        handleUserPresentStatus();
    }

    /**
     * The order matters: the battery intent and the power manager must be loaded before the checks
     * read them, and all three flags must be set before handleBatteryUpdates chooses a polling
     * mode.
     */
    private void handleEnergyStatus() {
        initBatteryService();
        initPowerManager();
        checkPowerSaverMode();
        checkBatteryStatus();
        checkChargingStatus();
        handleBatteryUpdates();
    }

    public void stop() {
        unregisterGlobalReceiver();
    }

    private void registerGlobalReceiver(Context context) {
        IntentFilter iFilter = new IntentFilter();
        // Screen states
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_USER_PRESENT);
        iFilter.addAction(Intent.ACTION_DREAMING_STARTED);
        iFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        // Battery and power states
        iFilter.addAction(Intent.ACTION_BATTERY_LOW);
        iFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        iFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        iFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        context.registerReceiver(globalMessageReceiver, iFilter);
    }

    private void sendLocalBroadcast(String message) {
        final Intent intent = new Intent("OVERLAY_EVENT");
        intent.putExtra("message", message);
        // LocalBroadcastManager delivers the intent only to receivers registered in this app's
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void handleBatteryUpdates() {
        // Long polling applies when the battery is at or below 20% and not charging, or whenever
        // power saver is on. For example, 15% while charging with power saver off gives
        // DEFAULT_POLLING.
        if ((isCharging == false && batteryLow) || isPowerSaverMode) {
            sendLocalBroadcast("LONG_POLLING");
        } else {
            sendLocalBroadcast("DEFAULT_POLLING");
        }
    }

    private void checkPowerSaverMode() {
        isPowerSaverMode = powerManager.isPowerSaveMode();
    }

    private void checkBatteryStatus() {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The level is turned into a percentage: level 30 on scale 200 gives 15.0, which counts as
        // low because it is at or below 20.0.
        double batteryLevel = level * 100.0 / scale;
        batteryLow = batteryLevel <= 20.0;
    }

    private void checkChargingStatus() {
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a plugged-in device at full charge is never put
        // into long polling because of a low battery.
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private void handleUserPresentStatus() {
        // App usage is registered only when the keyguard is unlocked and the screen is
        // interactive; a locked keyguard or a non-interactive screen deregisters it.
        if (!keyguardManager.isKeyguardLocked() && powerManager.isInteractive()) {
            sendLocalBroadcast("REGISTER_APP_USAGE");
        } else {
            sendLocalBroadcast("DEREGISTER_APP_USAGE");
        }
    }

    private void unregisterGlobalReceiver() {
        try {
            context.unregisterReceiver(globalMessageReceiver);
        } catch (Exception e) {
            globalMessageReceiver = null;
        }
    }
}
