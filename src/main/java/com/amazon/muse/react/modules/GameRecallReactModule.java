/*
 * Bridges motion-capture settings to React Native under the name "GameRecall". The constructor
 * stores the shared MotionCaptureSetting and registers this module as its change listener.
 * JavaScript reads every value in one callback through getSettings and writes mode, height and
 * duration through setters that forward straight to that setting object. The broadcast receiver
 * handed to the event-driven base class listens for two GameRecall actions.
 */
package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.Map;

/**
 * {@link GameRecallReactModule} is the react-native bridging class for GameRecall settings.
 *
 * This implementation uses {@link com.amazon.muse.react.modules.EventDrivenReactContextBaseJavaModule} in order to
 * receive GameRecall broadcasts.
 */
public class GameRecallReactModule extends EventDrivenReactContextBaseJavaModule
        implements MotionCaptureSetting.MotionCaptureSettingListener {
    private MotionCaptureSetting motionCaptureSetting;
    private Context mContext;

    public GameRecallReactModule(ReactApplicationContext reactContext, MotionCaptureSetting motionSetting) {
        // The base constructor calls createBroadcastReceiver before the assignments below run, so
        // that override must not use motionCaptureSetting or mContext, which are still null at
        // that point.
        super(reactContext);

        this.motionCaptureSetting = motionSetting;
        motionCaptureSetting.addSettingsChangeListener(this);
        mContext = getReactApplicationContext();
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.GAME_RECALL;
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        final IntentFilter filter = new IntentFilter();
        filter.addAction("GameRecall_PACKAGE_CHANGED");
        filter.addAction("GameRecall_POSITION_CHANGED");

        return Pair.create(receiver, filter);
    }

    @ReactMethod
    void getSettings(Callback callback) {
        // Values reach JavaScript by position: enabled flag, mode name, fps, bps, height, then
        // duration. The JavaScript callback must take its arguments in this order.
        callback.invoke(motionCaptureSetting.isEnabled(), motionCaptureSetting.getMode().name(),
                motionCaptureSetting.getFps(), motionCaptureSetting.getBps(),
                motionCaptureSetting.getHeight(), motionCaptureSetting.getDuration());
    }

    @Override
    public Map<String, Object> getConstants() {
        // Returning null supplies no constants to JavaScript.
        return null;
    }

    @Override
    public String getName() {
        return "GameRecall";
    }

    @ReactMethod
    public void setMode(String name) {
        // CaptureMode.valueOf needs the exact enum constant name, the same form getSettings sends.
        // Any other string throws IllegalArgumentException.
        motionCaptureSetting.setMode(CaptureMode.valueOf(name));
    }

    @ReactMethod
    public void setHeight(int height) {
        motionCaptureSetting.setHeight(height);
    }

    @ReactMethod
    public void setDuration(int duration) {
        motionCaptureSetting.setDuration(duration);
    }
}
