/*
 * React Native module, named ArchiveClips in JS, for reading clip information for a story,
 * exporting selected clips, and downloading and watermarking a story. ExportClipHelper and
 * WatermarkClipHelper do the work. The application context, a BroadcastManager and a Gson instance
 * are created once in the constructor and shared by all calls. The broadcast receiver listens for
 * muse.archiveClips.Complete and emits a JS event of the same name with archiveClips set to true.
 * That name is also exported as a constant, so JS can subscribe without hard-coding it.
 */
package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.helpers.ExportClipHelper;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.watermarking.WatermarkClipHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ArchiveClipsReactModule extends EventDrivenReactContextBaseJavaModule {
    public static final String ON_ARCHIVE_CLIPS_COMPLETION = "muse.archiveClips.Complete";
    private static final String SAVE_CLIPS_MODULE_NAME = "ArchiveClips";

    private BroadcastManager broadcastManager;
    private Context mContext;
    private Gson gson;

    public ArchiveClipsReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Keeps the application context rather than the React context, and the BroadcastManager is
        // built on it.
        mContext = reactContext.getApplicationContext();
        broadcastManager = new BroadcastManager(mContext);
        gson = new GsonBuilder().create();
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        return Pair.create(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                WritableMap params = Arguments.createMap();
                params.putBoolean("archiveClips", true);
                sendEvent(ON_ARCHIVE_CLIPS_COMPLETION, params);
            }
        }, new IntentFilter(ON_ARCHIVE_CLIPS_COMPLETION));
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.ARCHIVE_CLIPS;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("ON_ARCHIVE_CLIPS_COMPLETION", ON_ARCHIVE_CLIPS_COMPLETION);
        return constants;
    }

    /**
     * @param storyId Muse story Id
     * @param promise A promise to resolve clips to
     */
    @ReactMethod
    public void fetchAllClipsInfo(String storyId, Promise promise) {
        try {
            // A RuntimeException from the helper rejects the promise. On success the promise
            // resolves with the info serialized to a JSON string, not a map.
            ExportClipHelper.ExportClipInfo exportClipInfo = ExportClipHelper.fetchAllClipsInfo(mContext, storyId);
            promise.resolve(gson.toJson(exportClipInfo));
        } catch (RuntimeException e) {
            promise.reject(e);
        }
    }

    /**
     * @param selectedClipIdsJson JSON list of clip ids to export
     */
    @ReactMethod
    public void saveClips(final String selectedClipIdsJson, Promise promise) {
        // The input must be a JSON array of strings such as ["c1","c2"]. Each call makes its own
        // single-thread executor. shutdown lets the submitted export finish and accepts no further
        // tasks.
        final List<String> selectedClipIds = gson.fromJson(selectedClipIdsJson, new TypeToken<List<String>>(){}.getType());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() ->
                ExportClipHelper.exportClips(selectedClipIds, broadcastManager, getCurrentActivity(), mContext));
        executor.shutdown();
    }

    @ReactMethod
    public void downloadStory(String storyId, String url, Double timestampBegin, Double timestampEnd,
                              Promise promise) {
        // Passes the current activity, the shared BroadcastManager and the promise straight to
        // WatermarkClipHelper.
        WatermarkClipHelper.downloadAndWatermark(getCurrentActivity(), broadcastManager,
                url, storyId, timestampBegin, timestampEnd, promise);
    }

    @ReactMethod
    public void cleanupDownloadedArtifacts() {
        WatermarkClipHelper.cleanupTempArtifacts(mContext);
    }

    @Override
    public String getName() {
        return SAVE_CLIPS_MODULE_NAME;
    }
}
