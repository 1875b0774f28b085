/*
 * Process-wide singleton that turns app events into analytics events for the Pinpoint client.
 * logEvent and logUserEvent fill in the shared fields of an Attributes object (authentication,
 * user ids, connection type) and flatten it through Gson into a ReadableMap. logExternalEvent
 * passes a ready map straight through. doLogEvent records every event on a background thread,
 * adding the attribution attributes, the current overlay package as "gameName" and any numeric
 * metrics. init must run first, or getInstance returns null.
 */
package com.amazon.muse.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.bugsnag.android.Bugsnag;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnalyticsEventHandler {
  /**
   * Null until init is called; getInstance does no lazy creation.
   */
  private static AnalyticsEventHandler instance;
  private static final MuseLog LOG = Logger.getLogger(AnalyticsEventHandler.class);
  private Context mContext;
  /**
   * Connection type written when the device has no active network.
   */
  private String DEVICE_OFFLINE = "OFFLINE";
  /**
   * Merged into every event before the event's own attributes; null means none are added.
   */
  private ReadableMap attributionTrackingAttributes;
  private Gson gson;
  /**
   * Set and cleared by the overlay activity's lifecycle; it is read when the background task runs,
   * not when the event is logged.
   */
  private String overlayPackage;

  private AnalyticsEventHandler(Context context) {
    mContext = context;
    gson = new Gson();
  }

  public static AnalyticsEventHandler getInstance() {
    return instance;
  }

  /**
   * Only the first call's context is kept; later calls are ignored.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new AnalyticsEventHandler(context);
    }
  }

  public void setOverlayPackage(String packageName) {
    overlayPackage = packageName;
  }

  /**
   * Events from this path are always force-submitted right after recording.
   */
  public final void logUserEvent(final EventType eventType, final Attributes attributes, final boolean includeIds, ReadableMap metrics) {
    doLogEvent(eventType.value(), getReadableMapWithSharedAttributes(attributes, includeIds), metrics, true);
  }

  public void logEvent(final EventType eventType, final Attributes attributes) {
    logUserEvent(eventType, attributes, false, null);
  }

  public void logEvent(final EventType eventType, final Attributes attributes, final boolean includeIds) {
    logUserEvent(eventType, attributes, includeIds, null);
  }

  /**
   * The attributes are used exactly as given, with no shared attributes added, and the caller
   * decides whether to submit at once.
   */
  public void logExternalEvent(final String eventName, final ReadableMap attributes, final boolean forceSubmit) {
    doLogEvent(eventName, attributes, null, forceSubmit);
  }

  public void setAttributionTrackingAttributes(final ReadableMap trackingAttributes) {
    attributionTrackingAttributes = trackingAttributes;
  }

  private void doLogEvent(final String eventName, final ReadableMap attributes, final ReadableMap metrics, boolean forceSubmitEvents) {
    // Each call gets its own single-thread executor, so separate events can run concurrently and
    // finish in any order.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.submit(() -> {
      AnalyticsClient analyticsClient = Pinpoint.getInstance().getPinpointManager().getPinpointContext().getAnalyticsClient();
      AnalyticsEvent event = analyticsClient.createEvent(eventName);
      // Attribution attributes are added before the event's own attributes.
      addAttributesToEvent(event, attributionTrackingAttributes);
      addAttributesToEvent(event, attributes);

      // gameName is added only for a non-empty package, e.g. nothing when the overlay has been
      // paused and the package cleared.
      if (!(overlayPackage == null || overlayPackage.isEmpty())) {
        event.addAttribute("gameName", overlayPackage);
      }

      if (metrics != null) {
        ReadableMapKeySetIterator metricsIterator = metrics.keySetIterator();
        while (metricsIterator.hasNextKey()) {
          String key = metricsIterator.nextKey();
          ReadableType type = metrics.getType(key);
          switch (type) {
            case Number:
              // Numbers are first read as doubles; if that throws ClassCastException, the value is
              // read as an int and widened.
              try {
                event.addMetric(key, metrics.getDouble(key));
              } catch (ClassCastException e) {
                event.addMetric(key, (double) metrics.getInt(key));
              }
              break;
            // Metrics of any other type, such as strings or booleans, are dropped with a warning.
            default:
              LOG.w("Ignoring key " + key + " because it is type " + type + " in logEvent for metrics map", null);
              break;
          }
        }
      }
      safeRecordEvent(analyticsClient, event);
      if (forceSubmitEvents) {
        forceSubmitEvents();
      }
    });
    // shutdown does not block: the submitted task still runs, and the thread ends after it
    // finishes.
    executor.shutdown();
    // Logged when the task is queued, so this line can appear before the event is actually
    // recorded.
    LOG.d("MuseAnalytics: " + eventName + ", attributes: " + attributes + ",metrics: " + metrics);
  }

  /**
   * Fetches the client again and asks it to send the events it has queued, not just the latest
   * one.
   */
  private static void forceSubmitEvents() {
    AnalyticsClient analyticsClient = Pinpoint.getInstance().getPinpointManager().getPinpointContext().getAnalyticsClient();
    analyticsClient.submitEvents();
  }

  /**
   * RuntimeExceptions from recording are reported to Bugsnag and swallowed, so the task still goes
   * on to the optional submit.
   */
  private static void safeRecordEvent(AnalyticsClient analyticsClient, AnalyticsEvent event) {
    try {
      analyticsClient.recordEvent(event);
    } catch (RuntimeException e) {
      Bugsnag.notify(e);
    }
  }

  /**
   * Flattens a map into string attributes. Booleans become "true" or "false", and numbers go
   * through Double.toString, so 3 becomes "3.0". Array elements are read as strings under the key
   * plus index: tags ["a","b"] gives tags0="a" and tags1="b". An empty array adds nothing; maps
   * and nulls are skipped with a warning.
   */
  private static void addAttributesToEvent(AnalyticsEvent event, ReadableMap attributes) {
    if (attributes == null) {
      return;
    }
    ReadableMapKeySetIterator attributesIterator = attributes.keySetIterator();
    while (attributesIterator.hasNextKey()) {
      String key = attributesIterator.nextKey();
      ReadableType type = attributes.getType(key);
      switch (type) {
        case Boolean:
          event.addAttribute(key, Boolean.toString(attributes.getBoolean(key)));
          break;
        case String:
          event.addAttribute(key, attributes.getString(key));
          break;
        case Number:
          event.addAttribute(key, Double.toString(attributes.getDouble(key)));
          break;
        case Array:
          if (attributes.getArray(key) != null && attributes.getArray(key).size() != 0) {
            for (int i = 0; i < attributes.getArray(key).size(); ++i) {
              event.addAttribute(key + i, attributes.getArray(key).getString(i));
            }
          }
          break;
        default:
          LOG.w("Ignoring key " + key + " because it is type " + type + " in logEvent for attributes map", null);
      }
    }
  }

  /**
   * Adds the shared constant attributes (if any) to the current attributes list.
   * Constant attributes will not be overridden.
   * <p>
   * For internal creation calls, we assume the user id is set to the current userId.
   *
   * @param attributes               the attributes to add to.
   * @param overrideIdWithCurrentIds if we need to add the current userId to the attributes.
   *
   * @return the new list of attributes, including the constant elements.
   */
  private Attributes addSharedAttributesIfAny(Attributes attributes, boolean overrideIdWithCurrentIds) {
    // Works on a copy through toBuilder, so the caller's Attributes object is left unchanged.
    Attributes.AttributesBuilder attributesBuilder = attributes.toBuilder();

    boolean isAuthenticated = ClientConfig.getInstance().getIsAuthenticated();
    // A true flag from the caller is kept; only false is replaced by the client config's current
    // state.
    if (!attributes.isUserAuthenticated()) {
      attributesBuilder.isUserAuthenticated(isAuthenticated);
    }

    if (overrideIdWithCurrentIds) {
      // Ids are filled only when empty and only for the matching state: the user id when
      // authenticated, the unauthenticated id otherwise.
      if (isAuthenticated && TextUtils.isEmpty(attributes.getUserId())) {
        attributesBuilder.userId(ClientConfig.getInstance().getGlimpseUserId());
      }

      if (!isAuthenticated && TextUtils.isEmpty(attributes.getUnauthenticatedUserId())) {
        attributesBuilder.unauthenticatedUserId(ClientConfig.getInstance().getUnauthenticatedUserId());
      }
    }

    // A caller-set connection type is kept; with no context it stays empty.
    if (TextUtils.isEmpty(attributes.getConnectionType())) {
      if (mContext != null) {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null && connManager.getActiveNetworkInfo() != null) {
          // Uses the active network's type name, for example "WIFI".
          attributesBuilder.connectionType(connManager.getActiveNetworkInfo().getTypeName());
        } else {
          attributesBuilder.connectionType(DEVICE_OFFLINE);
        }
      }
    }

    return attributesBuilder.build();
  }

  private ReadableMap getReadableMapWithSharedAttributes(Attributes attributes, boolean addIds) {
    attributes = addSharedAttributesIfAny(attributes, addIds);

    // Gson serializes the fields under their Java names and by default omits null ones, so unset
    // attributes never reach the map.
    JsonObject attributeJson = (JsonObject) gson.toJsonTree(attributes);
    WritableMap writableMap = Arguments.createMap();

    if (attributeJson != null) {
      for (Map.Entry<String, JsonElement> entry : attributeJson.entrySet()) {
        // Every value is stored as a string: enums appear as their constant names (Click becomes
        // "Click") and the auth flag as "true" or "false".
        writableMap.putString(entry.getKey(), entry.getValue().getAsString());
      }
    }

    return writableMap;
  }
}
