/*
 * Builds the React Native host for the app: the native module packages exposed to JavaScript,
 * where the JS bundle comes from, and the entry module name, with developer support switched off.
 */
package com.amazon.muse;

import android.app.Application;

import com.BV.LinearGradient.LinearGradientPackage;
import com.amazon.artnative.metrics.ARTNativeMetricsPackage;
import com.amazon.muse.logging.metrics.ArtNativeMetricsSingleton;
import com.amazon.muse.react.packages.MuseReactPackage;
import com.amazon.muse.utils.RNBundleUpdate;
import com.brentvatne.react.ReactVideoPackage;
import com.bugsnag.BugsnagReactNative;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.psykar.cookiemanager.CookieManagerPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;


public class ReactUtils {
  public static ReactNativeHost createReactNativeHost(
          Application application,
          MuseReactPackage museReactPackage) {
    return new ReactNativeHost(application) {
      @Override
      protected List<ReactPackage> getPackages() {
        // The caller's MuseReactPackage instance is registered as given, and the metrics package
        // receives the metrics object held by its application-wide singleton, built from the
        // application context.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                museReactPackage,
                new RNGestureHandlerPackage(),
                new SvgPackage(),
                new LinearGradientPackage(),
                new ReactVideoPackage(),
                BugsnagReactNative.getPackage(),
                new ARTNativeMetricsPackage(
                        ArtNativeMetricsSingleton.getInstance(
                                application.getApplicationContext()).getARTNativeMetrics()),
                new RNCWebViewPackage(),
                new RNCameraPackage(),
                new CookieManagerPackage(),
                new PickerPackage()
        );
      }

      @Override
      protected String getJSBundleFile() {
        // When this returns null the host falls back to the packaged asset named by
        // getBundleAssetName, so this path decides whether a bundle file or the shipped asset is
        // loaded.
        return RNBundleUpdate.getJSBundleFile();
      }

      @Override
      protected String getBundleAssetName() {
        return RNBundleUpdate.getDefaultBundleName();
      }

      @Override
      protected String getJSMainModuleName() {
        return "index";
      }

      @Override
      public boolean getUseDeveloperSupport() {
        // With developer support off the bundle is never fetched from a packager server, so the
        // "index" module name does not affect loading.
        return false;
      }
    };
  }
}
