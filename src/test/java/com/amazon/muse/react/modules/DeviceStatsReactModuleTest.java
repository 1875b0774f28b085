/*
 * Checks that the device-info JSON from DeviceStatsReactModule always has the model and only gains
 * DSN once Robolectric's Build serial is set; the helper reads the resolved string synchronously.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStatsReactModuleTest {

    @Test
    public void deviceInfoHasTheSerialNumberOnlyWhenItCanBeRead() throws Exception {
        DeviceStatsReactModule module = new DeviceStatsReactModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));

        JSONObject unreadable = new JSONObject(deviceInfo(module));
        assertEquals(Build.MODEL, unreadable.getString("Model"));
        // With Robolectric's default serial, the DSN key is absent.
        assertFalse(unreadable.has("DSN"));

        // Same module instance, so the serial is read on each call rather than fixed when the
        // module is built.
        ShadowBuild.setSerial("G0W0RX1234");
        assertEquals("G0W0RX1234", new JSONObject(deviceInfo(module)).getString("DSN"));
    }

    private static String deviceInfo(DeviceStatsReactModule module) {
        String[] info = new String[1];
        module.getDeviceInfo(new Promise() {
            @Override
            public void resolve(Object value) {
                info[0] = (String) value;
            }

            @Override
            public void reject(String code, String message) {
            }

            @Override
            public void reject(String code, Throwable throwable) {
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
            }

            @Override
            public void reject(Throwable throwable) {
            }
        });
        // Stays null if resolve did not run before getDeviceInfo returned; every reject method
        // here does nothing.
        return info[0];
    }
}
