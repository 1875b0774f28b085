/*
 * Lets JavaScript emit operational counts and timing metrics through a shared PmetLogger under the
 * module name "RNJsMetricLogger". Each bridge method resolves its promise before doing anything
 * else. As a result, a null name or any problem inside the logger never reaches JavaScript. The
 * class extends the event-driven base while supplying an IntentFilter with no actions.
 */
package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.amazon.artnative.metrics.Priority;
import com.amazon.muse.logging.metrics.PmetLogger;
import com.amazon.muse.metrics.MetricNS;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

/**
 * The class handles RN metric emits.
 */
public class MetricLoggerReactModule extends EventDrivenReactContextBaseJavaModule {
    private static final String RNJSMUSELOG = "RNJsMetricLogger";
    private PmetLogger pmetLogger;
    private Gson gson;

    public MetricLoggerReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        pmetLogger = PmetLogger.getInstance(reactContext.getApplicationContext());
        gson = new Gson();
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            }
        };
        return Pair.create(receiver, new IntentFilter());
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.MUSE_LOG;
    }

    @ReactMethod
    public void emitHighOperational(String name, int count, Promise p) {
        // Resolving first means JavaScript never waits on the logger. A null name is then ignored
        // without any log.
        p.resolve(null);
        if (name == null) {
            return;
        }

        // Priority.HIGH is the only difference from emitNormalOperational.
        pmetLogger.emitOperational(name, Priority.HIGH, count);
    }

    @ReactMethod
    public void emitNormalOperational(String name, int count, Promise p) {
        p.resolve(null);
        if (name == null) {
            return;
        }

        pmetLogger.emitOperational(name, Priority.NORMAL, count);
    }

    @ReactMethod
    public void logTime(String name, double time, Promise p) {
        p.resolve(null);
        if (name == null) {
            return;
        }

        // time is forwarded unchanged as a double; its unit is whatever PmetLogger.logTime
        // expects.
        pmetLogger.logTime(name, time);
    }


    @Override
    public String getName() {
        return RNJSMUSELOG;
    }
}
