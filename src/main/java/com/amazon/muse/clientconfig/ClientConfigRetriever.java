/*
 * A WorkManager worker that periodically fetches client configuration from the server, parses the
 * JSON map into config items, and saves them with their ETag, account id and sync time.
 * createWorker enqueues a unique periodic request. Each run of doWork applies a startup delay, a
 * metered-network check, a stale-auth check and a last-sync interval check, then calls
 * retrieveAndUpdateConfigs. That method gets a three-item list from retrieveConfigFromServer,
 * parses the body through the registered ConfigItemObjectDeserializer, saves the items, syncs once
 * more on a stage change, and sends a local broadcast. The static hasSyncedOnStartup flag is
 * shared by every worker instance in the process, because WorkManager creates a new instance for
 * each run.
 */
package com.amazon.muse.clientconfig;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.muse.helpers.AppConfigHelper;
import com.amazon.muse.helpers.CookieHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.logging.TimerInfo;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses can override isAuthenticatedRetrieval to choose which config set a run fetches;
 * doWork and retrieveAndUpdateConfigs both depend on that choice.
 */
public class ClientConfigRetriever extends Worker {

    private static final MuseLog LOGGER = Logger.getLogger(ClientConfigRetriever.class);
    /**
     * Short metric names for a successful fetch, a generic failure, a connection error, a timeout
     * and a parse failure; each is recorded under MetricNS.CLIENT_CONFIG.
     */
    private static final String METRIC_RETRIEVE_SHORT_NAME = "ClientConfig.RetrievalFromServer";
    private static final String METRIC_RETRIEVE_FAIL = "ClientConfig.RetrievalFailed";
    private static final String METRIC_RETRIEVE_CONNECT_EX = "ClientConfig.RetrievalConnectException";
    private static final String METRIC_RETRIEVE_TIMEOUT = "ClientConfig.RetrievalTimeout";
    private static final String METRIC_PARSE_FAIL = "ClientConfig.ParseFailed";

    /**
     * Creates a new worker to periodically sync configs with server.
     */
    static void createWorker() {
        LOGGER.i("Cancelling existing worker: EE76F36B-4B99-4494-B06C-5B201777A081");
        // Cancelling first means the KEEP policy below finds no unfinished work under this name,
        // so the new request with the current intervals is the one that gets enqueued.
        WorkManager.getInstance().cancelAllWorkByTag("EE76F36B-4B99-4494-B06C-5B201777A081");

        LOGGER.i("Creating a new worker with tag: EE76F36B-4B99-4494-B06C-5B201777A081");

        // Set workers to run only when connected to the internet.
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();

        // Both values are read once and baked into the request, so changing them takes effect only
        // after createWorker runs again.
        int backoffInterval = ClientConfig.getInstance().getInt(ClientConfigEnum.MCC_SYNC_BACKOFF_INTERVAL_SECS);
        int periodicInterval = ClientConfig.getInstance().getInt(ClientConfigEnum.MCC_SYNC_PERIODIC_INTERVAL_MINS);

        LOGGER.i("Creating a Periodic worker with wait-interval = " + periodicInterval);

        // Backoff applies whenever doWork returns retry, for example on a metered network or a
        // connect or timeout error. The same periodic interval is also checked inside doWork
        // against the stored last sync time.
        PeriodicWorkRequest request  = new PeriodicWorkRequest.Builder(ClientConfigRetriever.class, periodicInterval, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, backoffInterval, TimeUnit.SECONDS)
                .addTag("EE76F36B-4B99-4494-B06C-5B201777A081")
                .build();

        WorkManager.getInstance().enqueueUniquePeriodicWork("EE76F36B-4B99-4494-B06C-5B201777A081", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Whether the startup sync has already been handled in this process; WorkManager makes a new
     * worker for each run.
     */
    static boolean hasSyncedOnStartup = false;
    /**
     * A shared client from the React Native network provider; every request in this worker goes
     * through it.
     */
    final OkHttpClient httpClient = OkHttpClientProvider.getOkHttpClient();
    final Gson gson;
    /**
     * Lets gson parse the body as a JSON object whose keys are config names and whose values are
     * config items.
     */
    final java.lang.reflect.Type configObjectMapType;

    public ClientConfigRetriever(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        GsonBuilder builder = new GsonBuilder();
        // Without this registration, gson would fill ConfigItemObject by reflection instead of
        // converting each value according to its type field.
        builder.registerTypeAdapter(ConfigItemObject.class, new ConfigItemObjectDeserializer());
        gson = builder.create();

        configObjectMapType = new TypeToken<Map<String, ConfigItemObject>>() {}.getType();
    }

    // Make request from URL, handling auth if needed. Returns body, ETag and account id; nulls mean retry, a null list means failure.
    private List<String> retrieveConfigFromServer(boolean isAuthenticatedRetrieval) {
        // Stays null unless a branch below assigns it, so a non-retryable IOException returns null
        // and the caller turns that into failure.
        List<String> listResults = null;

        // The timer is logged only on the 200 and 304 paths; error paths log warnings without
        // timing.
        TimerInfo timer = LOGGER.time_release("ClientConfig-retrieveFromServer");

        String clientVersion = AppConfigHelper.getClientVersion();

        // When MCC_USE_DEVICE_LOCALE is false, localeId is sent empty. Otherwise it carries only
        // the country part of the device locale, for example US for en_US.
        String countryCode =  ClientConfig.getInstance().getBoolean(ClientConfigEnum.MCC_USE_DEVICE_LOCALE)
                ? getApplicationContext().getResources().getConfiguration().locale.getCountry() : "";
        String deviceId = AppConfigHelper.getDeviceId(ClientConfig.getInstance().getString(ClientConfigEnum.DEVICE_ID));

        Uri endpoint = Uri.parse(AppConfigHelper.getMuseEndpoint());
        String syncUri = ClientConfig.getInstance().getString(ClientConfigEnum.MCC_SYNC_URI);
        // syncUri is appended as already-encoded path segments after the endpoint, followed by
        // four query parameters; osId is the numeric SDK level, such as 28.
        String requestUrl = endpoint.buildUpon().appendEncodedPath(syncUri)
                .appendQueryParameter("clientVersion", clientVersion)
                .appendQueryParameter("localeId", countryCode)
                .appendQueryParameter("deviceId", deviceId)
                .appendQueryParameter("osId", String.valueOf(Build.VERSION.SDK_INT))
                .build().toString();

        // Include auth sync etag if authenticated and the user is still signed in. Otherwise just use the base sync etag
        final String etag = (!isAuthenticatedRetrieval)
                ? ClientConfig.getInstance().getLastBaseSyncEtag()
                : ClientConfig.getInstance().getIsAuthenticated() ? ClientConfig.getInstance().getLastAuthSyncEtag() : "";

        LOGGER.d("Retrieving configuration from server. Url = " + requestUrl + ". ETag = " + etag);

        try {
            String cookieList = "";
            String accountId = "";

            // Cookies are refreshed only for authenticated runs. The account id is read only when
            // the joined cookie string is not blank, so an empty account id later marks the saved
            // configs as unauthenticated.
            if (isAuthenticatedRetrieval) {
                String[] cookies = CookieHelper.getInstance().refreshMuseCookies();
                cookieList = cookies == null ? "" : TextUtils.join(",", cookies);
                if (StringUtils.isNotBlank(cookieList)) {
                    accountId = MAPMuseAccountManager.getInstance().getAccount();
                }
            }

            // The Cookie and If-None-Match headers are sent even when empty. Platform is fireos
            // only when Build.MANUFACTURER matches the literal ignoring case, and android
            // otherwise.
            Request request = new Request.Builder()
                    .addHeader("Cookie", cookieList)
                    .addHeader("If-None-Match", etag)
                    .addHeader("Platform", Build.MANUFACTURER.equalsIgnoreCase("amazon") ? "fireos" : "android")
                    .addHeader("ClientType", "native")
                    .addHeader("ClientVersion", clientVersion)
                    .url(requestUrl)
                    .build();
            // Use try-with-resources so that response will be disposed
            try (Response response = httpClient.newCall(request).execute()) {
                Metric metric;

                // Check response code - 200 means there's a body, 304 means no changes
                if (response.code() == 200) {
                    String body = response.body().string();
                    // Can be null if the server omits the header; it is passed on unchanged as the
                    // new etag to save.
                    String eTag = response.header("ETag");
                    metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.SUCCESS, METRIC_RETRIEVE_SHORT_NAME);
                    LOGGER.time_log(timer, "Retrieving new config changes", metric);
                    // The order body, etag, account id is the contract retrieveAndUpdateConfigs
                    // reads by index.
                    listResults = new ArrayList<>(Arrays.asList(body, eTag, accountId));
                } else if (response.code() == 304) {
                    metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.SUCCESS, METRIC_RETRIEVE_SHORT_NAME);
                    LOGGER.time_log(timer, "Retrieving config (no new changes)", metric);
                    // An empty body tells the caller nothing changed, and the etag that was sent
                    // is kept as the etag to save.
                    listResults = new ArrayList<>(Arrays.asList("", etag, accountId));
                } else {
                    // Any other status, such as 500, is thrown into the IOException catch below,
                    // so it yields a null list and a failure rather than a retry.
                    throw new IOException("Retrieving config got error code: " + response.code());
                }
            }
        } catch (ConnectException ce) {
            // ConnectException and SocketTimeoutException are subclasses of IOException, so they
            // are caught ahead of it to produce the all-null retry marker instead of a null list.
            Metric metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.ERROR, METRIC_RETRIEVE_CONNECT_EX);
            LOGGER.w("Connection exception when retrieving configs from server. Will retry.", ce, metric);
            // Use list result with null to indicate to try again
            listResults = new ArrayList<>(Arrays.asList(null, null, null));
        } catch (SocketTimeoutException te) {
            Metric metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.ERROR, METRIC_RETRIEVE_TIMEOUT);
            LOGGER.w("Timeout when retrieving config from server. Will retry.", te, metric);
            // Use list result with null to indicate to try again
            listResults = new ArrayList<>(Arrays.asList(null, null, null));
        } catch (IOException e) {
            // Covers every other IO error, including the non-200/304 status thrown above;
            // listResults stays null.
            Metric metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.ERROR, METRIC_RETRIEVE_FAIL);
            LOGGER.w(e.getMessage(), e, metric);
        }

        return listResults;
    }

    /**
     * Returns true if this worker should sync authenticated configs.
     * @return True if this worker should sync authenticated configs.
     */
    boolean isAuthenticatedRetrieval() {
        // The default rule: authenticated whenever the account manager reports a non-blank account
        // id.
        String accountId = MAPMuseAccountManager.getInstance().getAccount();
        return StringUtils.isNotBlank(accountId);
    }

    /**
     * Starts the retrieve and update config process.  Will repeat once if a stage change is detected.
     */
    @NonNull
    @Override
    public Result doWork() {
        // The first run in this process takes the startup path. The WiFi-only check applies only
        // to later runs.
        if (!hasSyncedOnStartup) {
            // Set before any early return, so even a startup run that skips syncing counts as the
            // startup run; later runs in the process take the else branch.
            hasSyncedOnStartup = true;

            if (!ClientConfig.getInstance().getBoolean(ClientConfigEnum.MCC_SYNC_ON_STARTUP)) {
                LOGGER.i("Background sync is not scheduled to run on startup.");
                return Result.success();
            }

            int startupDelaySeconds = ClientConfig.getInstance().getInt(ClientConfigEnum.MCC_SYNC_ON_STARTUP_DELAY_SECS);
            LOGGER.i("Background sync is scheduled to run on startup with delays (seconds): " + startupDelaySeconds);

            // Blocks this background worker thread for the configured delay; for example, 30 gives
            // 30000 ms before the sync continues.
            SystemClock.sleep(startupDelaySeconds * 1000);
        } else if (ClientConfig.getInstance().getBoolean(ClientConfigEnum.MCC_BACKGROUND_SYNC_WIFI_ONLY)) {
            Context appContext = getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A metered network counts as not Wi-Fi. Returning retry reschedules the run with the
            // exponential backoff set in createWorker.
            if (ConnectivityManagerCompat.isActiveNetworkMetered(cm)) {
                LOGGER.i("Subsequent background sync required WIFI (UNMETERED) and will be retried soon.");
                return Result.retry();
            }
        }

        // Retry soon if configs are authenticated but no account is signed in.
        boolean isAuthenticatedRetrieval = isAuthenticatedRetrieval();
        // The stored configs are marked authenticated but this run would fetch base configs, so
        // the run waits for the sign-in state to settle instead of syncing.
        if (!isAuthenticatedRetrieval && ClientConfig.getInstance().getIsAuthenticated()) {
            LOGGER.i("Background authenticated sync cannot continue due to stale auth and will be retried soon.");
            return Result.retry();
        }

        // Check periodic interval
        final long timeNow = System.currentTimeMillis();
        long lastSyncTime;

        // For an authenticated run whose store is not yet marked authenticated, the last time is
        // 0. The interval check below then passes, so the first authenticated sync runs
        // immediately.
        if (isAuthenticatedRetrieval) {
            lastSyncTime = ClientConfig.getInstance().getIsAuthenticated() ? ClientConfig.getInstance().getLastAuthSyncTime() : 0;
        } else {
            lastSyncTime = ClientConfig.getInstance().getLastBaseSyncTime();
        }

        int periodicIntervalMins = ClientConfig.getInstance().getInt(ClientConfigEnum.MCC_SYNC_PERIODIC_INTERVAL_MINS);
        // Example: a last sync at 1,000,000 ms and a 60-minute interval give 1,000,000 + 3,600,000
        // = 4,600,000 ms, so a run at 4,000,000 ms is skipped.
        long nextSyncTime = lastSyncTime + periodicIntervalMins * 60 * 1000;

        LOGGER.d("Background sync. Current = " + timeNow + ", last = " + lastSyncTime + ", next = " + nextSyncTime + ", auth = " + isAuthenticatedRetrieval);

        // If next sync time is in the future, skip running for now.
        if (nextSyncTime > timeNow) {
            LOGGER.i("Background sync is skipped because it's not time to run yet.");
            return Result.success();
        }

        // The broadcast is not forced here, so listeners are notified only when the server
        // returned a new body; one extra sync on a stage change is allowed.
        return retrieveAndUpdateConfigs(isAuthenticatedRetrieval, false, true);
    }

    // Retrieves configs from the server and saves them; syncs once more if the stage changed.
    protected Result retrieveAndUpdateConfigs(boolean isAuthenticatedRetrieval, boolean forceBroadcast, boolean allowStageUpdate) {
        // Taken before the request, so the saved sync time marks when the fetch began.
        long syncTime = System.currentTimeMillis();
        // Captured before saving, so a stage value changed by the new configs can be detected
        // afterward.
        String oldStage = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_STAGE);
        List<String> response = retrieveConfigFromServer(isAuthenticatedRetrieval);

        // A null list means a non-retryable error. Failure stops this run without a backoff retry.
        if (response == null || response.size() != 3)
            return Result.failure();

        String syncBody = response.get(0);

        // A null body is the marker from a connect or timeout error, so the run is retried with
        // backoff.
        if (syncBody == null) {
            return Result.retry();
        }

        Map<String, ConfigItemObject> configMap;
        boolean isModified = true;

        // An empty body comes from a 304. An empty map is still saved along with the etag and sync
        // time, and isModified false suppresses the broadcast unless it is forced.
        if (syncBody.isEmpty()) {
            configMap = new HashMap<>();
            isModified = false;
        } else {
            LOGGER.d("Parsing json body from server...");
            // Returns null when the body is the JSON literal null, which is handled just below as
            // a parse failure.
            configMap = gson.fromJson(syncBody, configObjectMapType);

            if (configMap == null) {
                Metric metric = new Metric(MetricNS.CLIENT_CONFIG, MetricResult.ERROR, METRIC_PARSE_FAIL);
                LOGGER.w("Unable to parse latest client configurations from server.", metric);
                return Result.failure();
            }

            // Update name from key for all items
            for (Map.Entry<String, ConfigItemObject> entry : configMap.entrySet()) {
                final String name = entry.getKey();
                // The deserializer creates items with a null name because the name is the map key;
                // this loop fills it in.
                entry.getValue().setName(name);
            }
        }

        // May be null when a 200 response had no ETag header.
        String newEtag = response.get(1);
        String accountId = response.get(2);

        // Store the changes from the server.
        ClientConfig.getInstance().saveServerConfigItems(configMap.values(), StringUtils.isNotBlank(accountId),
                accountId, newEtag, syncTime);

        Result result = Result.success();

        // Check if we've got a stage flip and need our changes to take effect sooner rather than later.
        String newStage = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_STAGE);
        // The nested call passes allowStageUpdate false, which limits a stage flip to exactly one
        // extra sync and prevents further recursion.
        if (allowStageUpdate && !newStage.equals(oldStage)) {
            LOGGER.i("Stage change detected and another config sync is required for: " + newStage);

            // Run the sync again without allowing another stage update
            result = retrieveAndUpdateConfigs(isAuthenticatedRetrieval, forceBroadcast, false);

            // On nested success this returns without the broadcast below; the nested call already
            // broadcast or not according to its own response. A nested retry or failure falls
            // through and is returned after the broadcast check.
            if (result.equals(Result.success())) {
                LOGGER.i("Secondary config sync finished successfully.");
                return result;
            }
        }

        // Notify about new configs when something changed or a broadcast is forced
        if (isModified || forceBroadcast) {
            // Only receivers registered in this process with LocalBroadcastManager for this action
            // receive it; no extras are attached.
            Intent intent = new Intent("com.amazon.muse.clientconfig.UpdateClientConfig");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        LOGGER.d("Background sync has finished: " + result);
        return result;
    }

    // Deserializer specifically for ConfigItemObject to convert the value based on the type property
    final static class ConfigItemObjectDeserializer implements JsonDeserializer<ConfigItemObject> {
        /**
         * Reads the value and type fields of one config item and boxes the value as Integer, Long,
         * Float, Boolean or String.
         */
        @Override
        public ConfigItemObject deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            // We grab the elements here and only decide when we need them
            JsonElement valElement = jsonObject.get("value");
            JsonElement typeElement = jsonObject.get("type");
            // A missing type field means String. For example, {value: 5, type: Int} becomes
            // Integer 5, and {value: 5} becomes the String 5.
            String typeText = (typeElement != null) ? typeElement.getAsString() : "String";

            Object result;

            // Box the value according to its declared type; unknown types are read as strings
            switch (typeText) {
                case "Int":     result = valElement.getAsInt(); break;
                case "Long":    result = valElement.getAsLong(); break;
                case "Float":   result = valElement.getAsFloat(); break;
                case "Boolean": result = valElement.getAsBoolean(); break;
                case "String":
                // Unknown type names land here and are read as strings, while typeText keeps the
                // unknown name.
                default:        result = valElement.getAsString(); break;
            }

            // The name is left null here and is set from the map key in retrieveAndUpdateConfigs;
            // the type text is stored exactly as received.
            return new ConfigItemObject(null, result, typeText);
        }
    };
}
