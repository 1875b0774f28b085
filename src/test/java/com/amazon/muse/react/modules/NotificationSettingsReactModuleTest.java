/*
 * Checks NotificationSettingsReactModule against a real PushNotificationSetting and the Pinpoint
 * endpoint profile. The module is driven the way JS drives it, through updateNotificationSetting
 * and loadSettings, each given a recording promise. The test then checks three places: what the
 * promise got, what the setting now reports, and which attributes the current endpoint holds. The
 * module and the test read the same `setting` object, backed by the default shared preferences.
 * The Pinpoint singleton is set up before the module is used.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.amazon.muse.AppSingletons;
import com.amazon.muse.BroadcastManager;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.notification.push.NotificationType;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.PushNotificationSetting;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationSettingsReactModuleTest {

    /** The JS promise: keeps what the module resolves it with. */
    private static class JsPromise implements Promise {
        /**
         * Each resolve appends here, so a one-element list proves exactly one resolution. Every
         * reject overload does nothing, so a rejected call shows up as an empty list, not an
         * exception.
         */
        final List<Object> resolved = new ArrayList<>();
        @Override public void resolve(Object value) { resolved.add(value); }
        @Override public void reject(String code, String message) { }
        @Override public void reject(String code, Throwable throwable) { }
        @Override public void reject(String code, String message, Throwable throwable) { }
        @Override public void reject(Throwable throwable) { }
    }

    @Test
    public void choicesAreStoredAndWrittenAsPinpointAttributes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before Pinpoint or the preferences are touched, so whatever reset clear() performs
        // applies to everything below.
        AppSingletons.clear();
        // Pinpoint is initialized only when it has no manager yet, so an existing manager is
        // reused, not replaced.
        if (Pinpoint.getInstance().getPinpointManager() == null) {
            Pinpoint.getInstance().initialize(app);
        }
        // The module is given this same object, so isSettingEnabled below sees exactly what the
        // module wrote.
        PushNotificationSetting setting = new PushNotificationSetting(new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app)));
        NotificationSettingsReactModule module =
                new NotificationSettingsReactModule(new ReactApplicationContext(app), setting);
        // The endpoint is fetched once, before any update, so the attribute checks pass only if
        // the module's writes reach this same endpoint object.
        EndpointProfile endpoint =
                Pinpoint.getInstance().getPinpointManager().getTargetingClient().currentEndpoint();

        JsPromise clips = new JsPromise();
        module.updateNotificationSetting("ClipsNotification", "NotificationDisabled", clips);

        // A one-element list holding null means the promise resolved once, with no value.
        assertEquals(Collections.singletonList(null), clips.resolved);
        assertFalse(setting.isSettingEnabled(NotificationType.NewClips));
        // Followers stay enabled, so the update changed only the type it named.
        assertTrue(setting.isSettingEnabled(NotificationType.NewFollowers));
        // Endpoint attributes are lists of strings, and the key comes from the NotificationType
        // itself rather than being written out here.
        assertEquals(Collections.singletonList("NotificationDisabled"),
                endpoint.getAttribute(NotificationType.NewClips.getNotificationSetting()));

        JsPromise all = new JsPromise();
        module.updateNotificationSetting("All", "NotificationEnabled", all);
        JsPromise loaded = new JsPromise();
        module.loadSettings(loaded);

        assertEquals(Collections.singletonList(null), all.resolved);
        // "All" sets the overall attribute and also overrides the clips attribute that was set to
        // disabled above.
        assertEquals(Collections.singletonList("NotificationEnabled"), endpoint.getAttribute("notifications_enabled"));
        assertEquals(Collections.singletonList("NotificationEnabled"),
                endpoint.getAttribute(NotificationType.NewClips.getNotificationSetting()));
        // loadSettings resolves with a JSON string, which is parsed here to read one field for the
        // overall choice and one for each type.
        JsonObject json = JsonParser.parseString((String) loaded.resolved.get(0)).getAsJsonObject();
        assertEquals("NotificationEnabled", json.get("allNotification").getAsString());
        assertEquals("NotificationEnabled", json.get("newClipsNotification").getAsString());
        assertEquals("NotificationEnabled", json.get("newFollowersNotification").getAsString());
    }
}
