// Stand-in for SoLoader's SoLoader (com.facebook.soloader), in place of the served class: its init
// reads the application's native library directory, which the JVM host (Robolectric) leaves unset,
// and fails; and no native library of React Native is loaded here (its stand-in is pure Java). Only
// the member the app calls: init hands later native loads (through the served NativeLoader) to
// System.loadLibrary.
package com.facebook.soloader;

import android.content.Context;

import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
        NativeLoader.initIfUninitialized(new SystemDelegate());
    }
}
