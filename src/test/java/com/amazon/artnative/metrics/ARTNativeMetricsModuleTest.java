/*
 * Sends event maps through the ARTNativeMetrics React module as JS would, and waits until the
 * named one shows up in the metrics factory's recorded events. It checks that name, source, event
 * type and priority carry over. It also checks that string data is copied while a numeric data
 * value is not, and that counters become doubles.
 */
package com.amazon.artnative.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl.RecordedEvent;
import com.amazon.client.metrics.thirdparty.Priority;
import com.amazon.muse.react.JsHost;
import com.facebook.react.bridge.Arguments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ARTNativeMetricsModuleTest {

    @Test
    public void anEventFromJsIsRecordedWithItsFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The module is looked up by its JS name through the host, the same way a JS call would
        // reach it.
        ARTNativeMetricsModule module = JsHost.module("ARTNativeMetrics");
        List<RecordedEvent> recorded = AndroidMetricsFactoryImpl.getInstance(app).getRecordedEvents();

        // Plain maps are turned into native maps on each call, so the same event can be sent again
        // on every attempt.
        Map<String, Object> event = new HashMap<>();
        event.put("name", "Js.Screen");
        event.put("source", "MuseJS");
        event.put("eventType", "OPERATIONAL");
        event.put("priority", "HIGH");
        Map<String, Object> data = new HashMap<>();
        data.put("screen", "clips");
        data.put("index", 4);
        event.put("data", data);
        Map<String, Object> counters = new HashMap<>();
        counters.put("opened", 1);
        event.put("counters", counters);
        // A copy without the name is sent first in each round, and the loop below fails if such an
        // event is ever recorded.
        Map<String, Object> unnamed = new HashMap<>(event);
        unnamed.remove("name");

        RecordedEvent found = null;
        // The DCM collector joins the metrics on a background thread: JS records until it is there.
        for (int i = 0; i < 100 && found == null; i++) {
            module.recordEvent(Arguments.makeNativeMap(unnamed));
            module.recordEvent(Arguments.makeNativeMap(event));
            Thread.sleep(50);
            for (RecordedEvent item : recorded) {
                // An event without a name is dropped.
                assertNotNull(item.getEvent().getName());
                if (item.getEvent().getName().equals("Js.Screen")) {
                    found = item;
                }
            }
        }
        assertEquals(Priority.HIGH, found.getPriority());
        assertEquals("MuseJS", found.getEvent().getSource());
        assertEquals("OPERATIONAL", found.getEvent().getStrings().get("EventType"));
        assertEquals("clips", found.getEvent().getStrings().get("screen"));
        // index was put as the number 4, so it is not among the copied strings.
        assertFalse(found.getEvent().getStrings().containsKey("index"));
        assertEquals(1.0, found.getEvent().getCounters().get("opened"), 0);
    }
}
