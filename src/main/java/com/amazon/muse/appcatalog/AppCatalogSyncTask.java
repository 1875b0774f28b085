/*
 * Runs one catalog sync off the main thread: it gathers the packages to check, asks the stage's
 * app catalog endpoint which of them it lists, and enables the overlay on the listed ones.
 * doInBackground unions the requested or installed packages with the tracker's pending set, builds
 * the HTTP client and Gson, then splits the set into page-sized chunks with one request per chunk.
 * The refresh methods use httpClient and gson, which are set only in doInBackground, so they must
 * run after that setup. The tracker is shared with its caller: chunks skipped while offline go
 * back into its pending set for a later sync.
 */
package com.amazon.muse.appcatalog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.muse.appcatalog.model.AppCatalogResponse;
import com.amazon.muse.appcatalog.model.PackageInfo;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.NetworkUtil;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppCatalogSyncTask extends AsyncTask<Void, Void, Void> {
    private static final MuseLog LOGGER = Logger.getLogger(AppCatalogSyncTask.class);
    /**
     * Path appended to the stage endpoint; each package becomes a repeated query parameter under
     * the key below, e.g. packages a and b give ".../getAppsForPackages?pId=a&pId=b".
     */
    private static String GET_APPS_FOR_PACKAGES_API = "/getAppsForPackages";
    private static String PACKAGE_ID_QUERY_PARAM_KEY = "pId";
    private Set<String> packageNames;
    private OverlaySettings overlaySettings;
    private IPendingCatalogPackagesTracker pendingCatalogPackagesTracker;
    private Context context;
    private OkHttpClient httpClient;
    private Gson gson;


    /**
     * A null or empty packageNames set means every installed non-system app is synced.
     */
    public AppCatalogSyncTask(final IPendingCatalogPackagesTracker pendingCatalogTracker,
                              final OverlaySettings overlaySettings,
                              final Context context,
                              final Set<String> packageNames) {
        this.overlaySettings = overlaySettings;
        this.context = context;
        this.packageNames = packageNames;
        this.pendingCatalogPackagesTracker = pendingCatalogTracker;
    }
    
    private boolean isSystemPackage(ApplicationInfo applicationInfo) {
        // Tests the FLAG_SYSTEM bit in the flags bitmask; apps with it set are left out of a full
        // sync.
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    private String getAPIEndpoint() {
        String endPoint = null;
        // Any stage other than DEV, ALPHA or BETA falls through to the PROD catalog URL.
        switch (ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_STAGE)) {
            case "DEV":
                endPoint = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_DEV_APP_CATALOG_URL);
                break;
            case "ALPHA":
                endPoint = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_ALPHA_APP_CATALOG_URL);
                break;
            case "BETA":
                endPoint = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_BETA_APP_CATALOG_URL);
                break;
            case "PROD":
            default:
                endPoint = ClientConfig.getInstance().getString(ClientConfigEnum.MUSE_PROD_APP_CATALOG_URL);
                break;
        }
        return endPoint;
    }

    private Set<String> getPackageNames() {
        //If packageName set passed, only sync those packages.
        if (this.packageNames != null && this.packageNames.size() > 0) {
            return this.packageNames;
        }

        // Load list of non-system apps
        Set<String> installedApps = new HashSet<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo applicationInfo : packages) {
            if(!isSystemPackage(applicationInfo)) {
                installedApps.add(applicationInfo.packageName);
            }
        }

        return installedApps;
    }

    /**
     * Guava's partition yields consecutive sublists of at most chunk elements, e.g. five packages
     * with chunk 2 give requests of 2, 2 and 1; an empty set yields no requests, and chunk must be
     * positive.
     */
    private void refreshPackagesFromCatalog(final Collection<String> packageNames, int chunk) {
        // Partition packageNames into chunks of the given size, one request per chunk
        Lists.partition(new ArrayList<>(packageNames), chunk).forEach(partitionedPackages -> {
            refreshPackagesFromCatalog(partitionedPackages);
        });
    }

    private void refreshPackagesFromCatalog(final Collection<String> packageNames) {
        // Remove these packages from the pending set; they are added back
        // only when there is no internet connectivity.
        pendingCatalogPackagesTracker.removePendingPackages(packageNames);
        // Packages are removed first and re-added only here, so a chunk that reaches the network
        // leaves the pending set even if its request later fails.
        if (!NetworkUtil.isConnected(context)) {
            pendingCatalogPackagesTracker.addPendingPackages(packageNames);
            LOGGER.i("Refreshing catalog aborted due to missing internet connectivity..");
            return;
        }

        // Invoke getAppsForPackages API to get list of packages supported and enabled by app catalog.
        Uri.Builder builder = Uri.parse(getAPIEndpoint() + GET_APPS_FOR_PACKAGES_API).buildUpon();
        packageNames.forEach(packageName -> {
            builder.appendQueryParameter(PACKAGE_ID_QUERY_PARAM_KEY, packageName);
        });
        String requestUrl = builder.build().toString();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        // Starts at zero and is incremented before each call, so with a retry limit of 3 there are
        // at most three attempts; a limit of 0 or 1 still allows one attempt because the check
        // sits at the end of the loop.
        int attempt = 0;
        boolean canRetry = false;
        do {
            ++attempt;
            // Reset on each pass so only a connect failure or timeout in this attempt causes
            // another one.
            canRetry = false;
            LOGGER.i("Invoking catalog API", new Metric(MetricNS.APP_CATALOG, MetricResult.ATTEMPT, "AppCatalogGetAppsForPackages"));
            // Try-with-resources closes the response on every path. The client was built with
            // OkHttp's own connection retry turned off, so this loop alone counts attempts.
            try (Response response = httpClient.newCall(request).execute()) {
                // Non-200 replies are neither applied nor retried; canRetry stays false and the
                // loop ends.
                if (response.body() != null && response.code() == 200) {
                    final String responseBody = response.body().string();
                    LOGGER.i("Invoking catalog API", new Metric(MetricNS.APP_CATALOG, MetricResult.SUCCESS, "AppCatalogGetAppsForPackages"));

                    // Check whether the overlay is enabled in future games.
                    boolean overlayFutureGamesEnabled = overlaySettings.isFutureGamesEnabled();
                    
                    // Load the packages the overlay is already enabled on.
                    Set<String> appsWithOverlayExplicitlyEnabled = overlaySettings.getOverlayEnabledPackages();

                    // Create list of packages that muse game mode overlay should be enabled based on catalog.
                    Set<String> overlayEnabledPackages = new HashSet<>();

                    // Deserialize app catalog response json here.
                    AppCatalogResponse appCatalogResponse = gson.fromJson(responseBody, AppCatalogResponse.class);

                    // A package from the response is collected only when future games is on and it
                    // is not already in the explicitly enabled set; a null explicit set counts as
                    // empty. For example, with future games on and explicit set {a}, a response
                    // listing a and b collects only b.
                    if (appCatalogResponse != null
                            && appCatalogResponse.getPackageInfoItems() != null) {
                        for (PackageInfo pkg : appCatalogResponse.getPackageInfoItems()) {
                            if (overlayFutureGamesEnabled
                                    && (appsWithOverlayExplicitlyEnabled == null
                                        || !appsWithOverlayExplicitlyEnabled.contains(pkg.getPackageId()))) {
                                // Collected here and enabled in a single bulk call below
                                overlayEnabledPackages.add(pkg.getPackageId());
                            }
                        }
                    }
                    // Runs even when nothing was collected, e.g. with future games off it receives
                    // an empty set.
                    overlaySettings.enableOverlayOnPackages(overlayEnabledPackages);
                }

            } catch (ConnectException e) {
                // Connection failure, retry.
                canRetry = true;
                // ConnectException and SocketTimeoutException are IOException subclasses, so they
                // must be caught before the IOException handler or they would never be retried.
                LOGGER.w("ConnectionException, updating overlay enabled packages",
                        e,
                        new Metric(MetricNS.APP_CATALOG,  MetricResult.ERROR, "AppCatalogSyncConnectionException"));
            } catch (SocketTimeoutException exception) {
                // Timed out, retry.
                canRetry = true;
                LOGGER.w("SocketTimeoutException, updating overlay enabled packages",
                        exception,
                        new Metric(MetricNS.APP_CATALOG,  MetricResult.ERROR, "AppCatalogSyncSocketException"));
            } catch (IOException exception) {
                // Other IO failures are not retried.
                LOGGER.w("IOException, updating overlay enabled packages",
                        exception,
                        new Metric(MetricNS.APP_CATALOG,  MetricResult.ERROR, "AppCatalogSyncIOException"));
            } catch (Exception e) {
                // Any other failure, such as malformed JSON from Gson, is logged and not retried.
                LOGGER.e("Unexpected error seen while updated overlay enable packages",
                        e,
                        new Metric(MetricNS.APP_CATALOG, MetricResult.ERROR, "AppCatalogSyncUnknownError"));
            }
        } while (canRetry
                && attempt < ClientConfig.getInstance().getInt(ClientConfigEnum.APP_CATALOG_SYNC_RETRY_LIMIT));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Copying into a new set keeps the pending packages from being added to the caller's set;
        // the union also drops duplicates between requested and pending packages.
        Set<String> installedApps = new HashSet<>(getPackageNames());
        // Also sync the packages still pending from earlier attempts.
        installedApps.addAll(pendingCatalogPackagesTracker.getPendingPackages());

        // Initialize a new http client instance
        httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(ClientConfig.getInstance().getInt(ClientConfigEnum.APP_CATALOG_SYNC_CONNECTION_TIMEOUT),
                        TimeUnit.SECONDS)
                .callTimeout(ClientConfig.getInstance().getInt(ClientConfigEnum.APP_CATALOG_SYNC_CALL_TIMEOUT),
                        TimeUnit.SECONDS)
                .build();

        gson = new GsonBuilder().create();
        // The page size from client config sets the chunk size, so it bounds how many package
        // parameters go into one request URL.
        refreshPackagesFromCatalog(installedApps, ClientConfig.getInstance().getInt(ClientConfigEnum.APP_CATALOG_SYNC_PAGE_SIZE));
        return null;
    }
}
