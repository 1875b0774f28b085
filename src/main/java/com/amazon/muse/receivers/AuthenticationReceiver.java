/*
 * Listens for the broadcast that marks the end of the user authentication UI and passes its intent
 * to a listener. The owner registers it with the filter from getIntentFilter. Any other action
 * that reaches it is logged as a warning with an error metric.
 */
package com.amazon.muse.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;

public class AuthenticationReceiver extends BroadcastReceiver {
    private static final MuseLog logger = Logger.getLogger(AuthenticationReceiver.class);

    /**
     * Must not be null; onReceive calls it without a check when the auth action arrives.
     */
    private Listener listener;

    public AuthenticationReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.amazon.muse.receivers.ON_USER_AUTH_UI".equals(action)) {
            // The whole intent is passed on, so the listener reads any result extras itself.
            listener.onUserAuthUIFinish(intent);
        } else {
            // The action is written into both the log message and the metric, so an unexpected or
            // null action can still be traced.
            logger.w(
                    action + " event is not handled",
                    new Metric(
                            MetricNS.AUTH, MetricResult.ERROR_WTF, "AuthReceiver.UnknownEvent", action));
        }
    }

    /**
     * Builds a new filter on each call that matches only the auth-UI action.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amazon.muse.receivers.ON_USER_AUTH_UI");
        return filter;
    }

    public interface Listener {
        void onUserAuthUIFinish(Intent intent);
    }
}
