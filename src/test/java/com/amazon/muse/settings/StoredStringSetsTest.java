/*
 * Checks that string-set preferences changed through MotionCaptureSetting and OverlaySettings
 * reach the shared preferences XML file on disk, not only the in-memory copy. Both settings share
 * one BasicUserPreferences over the "prefs" file. stored() waits for queued writes and then parses
 * that file. Adding two packages, removing one, and enabling overlay on packages in separate calls
 * must each leave the matching set on disk.
 */
package com.amazon.muse.settings;

import static org.junit.Assert.assertEquals;

import android.app.QueuedWork;
import android.content.Context;

import com.amazon.muse.BroadcastManager;
import com.android.internal.util.XmlUtils;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoredStringSetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void changedPackageSetsReachTheDisk() throws Exception {
        UserPreferences preferences = new BasicUserPreferences(
                context.getSharedPreferences("prefs", Context.MODE_PRIVATE), new BroadcastManager(context));
        // The overlay settings argument is null here, since only the partial-recorded package set
        // is used.
        MotionCaptureSetting setting = new MotionCaptureSetting(context, preferences, null);
        OverlaySettings overlaySettings = new OverlaySettings(context, preferences);

        setting.addPartialRecordedPackage("com.game.a");
        setting.addPartialRecordedPackage("com.game.b");
        assertEquals(new HashSet<>(Arrays.asList("com.game.a", "com.game.b")),
                stored("com.amazon.muse.client.settings.Capture.partialRecordedPackages"));
        // After removal the stored set must be rewritten with the one remaining package.
        setting.removePartialRecordedPackage("com.game.a");
        assertEquals(Collections.singleton("com.game.b"),
                stored("com.amazon.muse.client.settings.Capture.partialRecordedPackages"));

        overlaySettings.enableOverlayOnPackages(Collections.singleton("com.game.x"));
        // The assertion expects both x and y, so a second call adds to the stored set rather than
        // replacing it.
        overlaySettings.enableOverlayOnPackages(Collections.singleton("com.game.y"));
        assertEquals(new HashSet<>(Arrays.asList("com.game.x", "com.game.y")),
                stored(OverlaySettings.PREF_KEY_OVERLAY_ENABLED_PACKAGES));
    }

    /** What the next start of the app reads, once the pending writes are done. */
    private Object stored(String key) throws Exception {
        // Blocks until writes queued by apply() have been written to the file.
        QueuedWork.waitToFinish();
        // readMapXml parses the XML format SharedPreferences writes. A string set comes back as a
        // Set, so it compares equal to the HashSet expected.
        return XmlUtils.readMapXml(new FileInputStream(context.getSharedPreferencesPath("prefs"))).get(key);
    }
}
