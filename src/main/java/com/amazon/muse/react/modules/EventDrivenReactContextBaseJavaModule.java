package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Pair;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base class for {@link ReactContextBaseJavaModule}, that are based on broadcast receivers, and abide
 * by the React Native JavaScript modules lifecycle.
 */
public abstract class EventDrivenReactContextBaseJavaModule extends ReactContextBaseJavaModule {

  private static final MuseLog logger = Logger.getLogger(EventDrivenReactContextBaseJavaModule.class);

  private Queue<Runnable> operationQueue = new LinkedList<Runnable>();
  private boolean initialized = false;

  private BroadcastReceiver broadcastReceiver;
  private IntentFilter filter;
  /**
   * Set only after the platform call returns, so a call that throws leaves the flag as it was, and
   * the next resume or destroy tries again.
   */
  private boolean broadcastReceiverRegistered;
  private String className;

  public EventDrivenReactContextBaseJavaModule(final ReactApplicationContext reactContext) {
    super(reactContext);

    // This runs inside the superclass constructor, before any subclass field initializers or
    // constructor body. Implementations must not read subclass instance fields. A null receiver or
    // null filter aborts construction.
    final Pair<BroadcastReceiver, IntentFilter> receiverAndFilter = createBroadcastReceiver();
    if (receiverAndFilter.first == null || receiverAndFilter.second == null) {
      throw new IllegalArgumentException("Invalid broadcast receiver!");
    }

    this.broadcastReceiver = receiverAndFilter.first;
    this.filter = receiverAndFilter.second;

    this.className = broadcastReceiver.getClass().getSimpleName();

    // Registered at once. The first onHostResume then does nothing while the flag is set.
    registerBroadcastReceiver();

    // listen for host lifecycle events so that the receiver can be registered/unregistered accordingly
    getReactApplicationContext().addLifecycleEventListener(new LifecycleEventListener() {
      @Override
      public void onHostResume() {
        logger.v("onHostResume - registerBroadcastReceiver");

        registerBroadcastReceiver();
      }

      // Pause leaves the receiver registered, so broadcasts keep arriving in the background. Only
      // destroy unregisters it.
      @Override
      public void onHostPause() {
        // do nothing
      }

      @Override
      public void onHostDestroy() {
        logger.v("onHostDestroy - unregisterBroadcastReceiver");

        unregisterBroadcastReceiver();
      }
    });
  }

  protected abstract Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver();

  protected abstract MetricNS getMetricNamespace();

  protected boolean areEventsStickyByDefault() {
    return false;
  }

  private void registerBroadcastReceiver() {
    if (!broadcastReceiverRegistered) {
      try {
        // A rejected registration is logged as a warning with a metric and is not rethrown.
        getReactApplicationContext().registerReceiver(broadcastReceiver, filter);
        logger.d("Registered receiver");
        broadcastReceiverRegistered = true;
      } catch (IllegalArgumentException e) {
        logger.w("Unable to register receiver: " + className, e,
            new Metric(getMetricNamespace(), MetricResult.ERROR,
                className + ".NativeModule.RegisterReceiver",
                e));
      }
    }
  }

  private void unregisterBroadcastReceiver() {
    if (broadcastReceiverRegistered) {
      try {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. This is logged and not rethrown.
        getReactApplicationContext().unregisterReceiver(broadcastReceiver);
        logger.d("Unregistered receiver");
        broadcastReceiverRegistered = false;
      } catch (IllegalArgumentException e) {
        logger.w("Unable to unregister receiver: " + className, e,
            new Metric(getMetricNamespace(), MetricResult.ERROR,
                className + ".NativeModule.UnregisterReceiver",
                e));
      }
    }
  }

  /**
   * After initializing the module, all the operations from the event queue are being processed.
   */
  @Override
  public void initialize() {
    logger.d(className + " initialize was called");

    super.initialize();
    initialized = true;

    // process all events that were buffered before initialization
    if (operationQueue.size() > 0) {
      // Drains in insertion order until poll returns null, so each buffered event is sent once and
      // the queue ends empty.
      while (true) {
        Runnable operation = operationQueue.poll();
        if (operation == null) {
          break;
        }
        operation.run();
      }
    }
  }

  /**
   * After destroying the module, sticky events are buffered in the operation queue.
   */
  @Override
  public void onCatalystInstanceDestroy() {
    logger.d(className + " onCatalystInstanceDestroy was called");
    super.onCatalystInstanceDestroy();
    unregisterBroadcastReceiver();
    // From here until the next initialize(), sticky events are buffered and non-sticky ones are
    // dropped.
    initialized = false;
  }


  /**
   * Uses the subclass default, which is false unless overridden, so events sent before
   * initialization are dropped.
   */
  public void sendEvent(final String eventName, final WritableMap data) {
    sendEvent(eventName, data, areEventsStickyByDefault());
  }

  /**
   * Handles sending the event (i.e. if event is sticky and not initialized, delay it until available)
   * @param eventName The name of the event to be sent.
   * @param data The data to send with the event. May be <code>null</code>
   * @param isSticky <code>true</code> if the event might be delayed until the Javascript modules are initialised; <code>false</code> otherwise.
   */
  public void sendEvent(final String eventName, final WritableMap data, final boolean isSticky) {
    if (!initialized) {
      logger.i(String.format("Cannot send event: %s if not initialized.", eventName));
      if (!isSticky) { // if event is not sticky - just drop it
        logger.i(String.format("Event: %s is not sticky, dropping.", eventName));
        return;
      }

      logger.i(String.format("Event: %s is sticky, buffering.", eventName));
      // The lambda keeps the same data reference and sends it only when initialize() drains the
      // queue.
      operationQueue.add(
              () -> sendEventInternal(eventName, data)
      );
      return;
    }

    sendEventInternal(eventName, data);
  }

  /**
   * Sends an event to React. Does not guarantee that the event will actually arrive. To safely send an event, use {@link #sendEvent(String, WritableMap)}.
   * @param eventName The name of the event to be sent.
   * @param data The data to send with the event. May be <code>null</code>
   */
  protected void sendEventInternal(final String eventName, final WritableMap data) {
    getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, data);
  }
}
