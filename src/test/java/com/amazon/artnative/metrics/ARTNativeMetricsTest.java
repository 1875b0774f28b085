/*
 * Checks how ARTNativeMetrics routes an event by its type: to every collector added for that type,
 * otherwise to the default collector. Collectors are added to a type by the name they report. An
 * event recorded before any collector is registered is dropped.
 */
package com.amazon.artnative.metrics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ARTNativeMetricsTest {

    /**
     * Keeps every event it receives in order, so a test can compare the list with what should have
     * been routed to it.
     */
    private static class RecordingCollector implements ARTNativeMetricCollector {
        private final String name;
        private final List<Event> events = new ArrayList<>();

        RecordingCollector(String name) {
            this.name = name;
        }

        @Override
        public void recordEvent(Event event) {
            events.add(event);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    @Test
    public void eventsGoToTheCollectorsOfTheirTypeElseToTheDefault() {
        ARTNativeMetrics metrics = new ARTNativeMetrics();
        // Before any collector is registered an event is dropped.
        metrics.recordEvent(new Event("early", "test", "OPERATIONAL"));

        RecordingCollector dcm = new RecordingCollector("DCM_COLLECTOR");
        RecordingCollector js = new RecordingCollector("JS");
        RecordingCollector other = new RecordingCollector("OTHER");
        metrics.registerCollector(dcm);
        metrics.registerCollector(js);
        metrics.registerCollector(other);
        metrics.setDefaultMetricsCollector(dcm);
        // Two collectors are added for the same type, and both receive each event of that type.
        metrics.addRegisteredCollectorToEventType("ClickStreamEvent", "JS");
        metrics.addRegisteredCollectorToEventType("ClickStreamEvent", "OTHER");
        // A name that no registered collector reports is accepted here, and OPERATIONAL events
        // still reach the default collector below.
        metrics.addRegisteredCollectorToEventType("OPERATIONAL", "NOT_REGISTERED");

        Event operational = new Event("count", "test", "OPERATIONAL");
        Event click = new Event("click", "test", "ClickStreamEvent");
        // An event with a null type falls back to the default collector.
        Event untyped = new Event("untyped", "test", null);
        metrics.recordEvent(operational);
        metrics.recordEvent(click);
        metrics.recordEvent(untyped);
        // dcm receives only the events that have no collector of their own, and not the early
        // event.
        assertEquals(Arrays.asList(operational, untyped), dcm.events);
        assertEquals(Collections.singletonList(click), js.events);
        assertEquals(Collections.singletonList(click), other.events);

        // Once the type has no collectors left, its events go back to the default.
        metrics.removeRegisteredCollectorFromEventType("ClickStreamEvent", "JS");
        metrics.removeRegisteredCollectorFromEventType("ClickStreamEvent", "OTHER");
        Event laterClick = new Event("click", "test", "ClickStreamEvent");
        metrics.recordEvent(laterClick);
        assertEquals(Arrays.asList(operational, untyped, laterClick), dcm.events);
        // js still holds just the first click.
        assertEquals(1, js.events.size());
    }
}
