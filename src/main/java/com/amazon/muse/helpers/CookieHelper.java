/*
 * Keeps one process-wide helper that fetches fresh authentication cookies from TokenManagement and
 * installs them into React Native's ForwardingCookieHandler for the Muse endpoint. init must
 * supply a Context before cookies can be fetched, and initCookieHandler must run before they can
 * be stored; refreshMuseCookies still returns the cookies when no handler exists yet. resetCookies
 * clears the handler's cookies on a dedicated thread with its own Looper, then refreshes them and
 * notifies the React callback.
 */
package com.amazon.muse.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.ForwardingCookieHandler;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieHelper {
    private Context context;

    private ForwardingCookieHandler cookieHandler;

    private static CookieHelper instance = null;
    private static final MuseLog logger = Logger.getLogger(CookieHelper.class);

    public static CookieHelper getInstance() {
        if (instance == null) {
            instance = new CookieHelper();
        }
        return instance;
    }

    /**
     * Only the first non-null context is kept; later calls are ignored, so the context cannot be
     * replaced once set.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    public void initCookieHandler(ReactApplicationContext reactApplicationContext) {
        if (this.cookieHandler == null) {
            this.cookieHandler = new ForwardingCookieHandler(reactApplicationContext);
        }
    }

    /**
     * Throws when the handler is absent; the only caller, refreshMuseCookies, checks for the
     * handler first and catches any exception, including a URISyntaxException from a malformed
     * endpoint.
     */
    private void setCookies(String url, String[] cookies) throws Exception {
        if (this.cookieHandler == null) {
            throw new Exception("Error setting cookies before cookieHandler is ready");
        }

        URI uri = new URI(url);

        // ForwardingCookieHandler.put() accepts a map with the format { 'Set-cookie': cookies }
        Map<String, List<String>> cookieMap = new HashMap<>();
        // Each cookie string becomes one Set-cookie header value, as if it had arrived in a
        // response from the endpoint URI.
        cookieMap.put("Set-cookie", Arrays.asList(cookies));
        this.cookieHandler.put(uri, cookieMap);
    }

    public void resetCookies(final Callback callback) {
        Thread resetCookiesThread = new ResetCookiesThread(callback);
        resetCookiesThread.start();
    }

    /**
     * Fetches fresh MAP cookies and hands them to the cookie handler for the Muse endpoint.
     *
     * @return cookieList, or null on failure
     */
    public String[] refreshMuseCookies() {
        try {
            String[] cookies = getCookies();
            if (cookies != null) {
                if (this.cookieHandler != null) {
                    setCookies(AppConfigHelper.getMuseEndpoint(), cookies);
                }
                // Success is logged and the array returned even when no handler was present to
                // store the cookies.
                Metric success = new Metric(MetricNS.STARTUP, MetricResult.SUCCESS, "GettingData.AuthDataCookie");
                logger.i("Success in setting auth cookies", success);
                return cookies;
            } else {
                Metric error = new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.GetCookies");
                logger.e("No auth cookies returned", error);
            }
        } catch (Exception e) {
            Metric error = new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.AuthDataCookie", e);
            logger.e("Error setting auth cookies", e, error);
        }
        return null;
    }

    private String getCookieDomain() {
        return PreferredMarketPlace.getDefaultCookieDomain();
    }

    private String[] getCookies() {

        String[] cookies = null;
        try {
            String directedId = AuthHelper.getDirectedId();
            String cookieDomain = getCookieDomain();
            Bundle options = new Bundle();
            TokenManagement tokenManagement = new TokenManagement(this.context);
            // Force-refresh asks the identity library for newly issued cookies instead of cached
            // ones.
            options.putBoolean("com.amazon.identity.auth.device.api.cookiekeys.options.forcerefresh", true);
            MAPFuture<Bundle> future = tokenManagement.getCookies(directedId, cookieDomain, options, null);

            Bundle bundle = future.get();

            // A bundle without the cookiekeys.all entry gives null here, which refreshMuseCookies
            // logs as a failure.
            cookies = bundle.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");

        } catch (Exception ex) {
            logger.w("An error has occurred retrieving the MAP cookies", ex, new Metric(MetricNS.AUTH, MetricResult.ERROR, "GettingData.Cookies", ex));
        }
        return cookies;
    }

    private class ResetCookiesThread extends Thread {
        private final Callback callback;

        ResetCookiesThread(Callback callback) {
            this.callback = callback;
            this.setName("ResetCookies");
        }

        @Override
        public void run() {
            // Looper.prepare and loop give this worker a message loop; the loop runs until the
            // clear-cookies callback quits it, after cookies have been refreshed and the React
            // callback invoked, so the thread ends only then.
            Looper.prepare();
            cookieHandler.clearCookies(cleared -> {
                refreshMuseCookies();
                if (callback != null) {
                    callback.invoke();
                }
                Looper.myLooper().quit();
                Looper.myLooper().getThread().interrupt();
            });
            Looper.loop();
        }
    }
}
