// Stand-in for React Native's ForwardingCookieHandler (com.facebook.react.modules.network): a
// java.net.CookieHandler that keeps its cookies in Android's WebView CookieManager.
package com.facebook.react.modules.network;

import android.webkit.CookieManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ForwardingCookieHandler extends CookieHandler {
    /**
     * The context is not needed: Android's CookieManager is one per process.
     */
    public ForwardingCookieHandler(ReactContext context) {
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        if (cookies == null || cookies.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
    }

    /**
     * Stores every value of a "Set-Cookie" or "Set-Cookie2" header, whatever the key's case.
     */
    @Override
    public void put(URI uri, Map<String, List<String>> headers) {
        String url = uri.toString();
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            if ("Set-Cookie".equalsIgnoreCase(key) || "Set-Cookie2".equalsIgnoreCase(key)) {
                for (String cookie : entry.getValue()) {
                    cookieManager.setCookie(url, cookie);
                }
            }
        }
        cookieManager.flush();
    }

    /**
     * Calls back with whether any cookie was removed.
     */
    public void clearCookies(final Callback callback) {
        CookieManager.getInstance().removeAllCookies(removed -> callback.invoke(removed));
    }
}
