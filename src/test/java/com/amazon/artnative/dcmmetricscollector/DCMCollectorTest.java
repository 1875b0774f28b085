/*
 * Checks how DCMCollector turns a generic Event into a recorded metric event, reading the result
 * back from the metrics factory's list of recorded events. Click-stream events are checked for
 * their page usage info, impression data, priority and channel. Other events are checked for how
 * their data, counters, timers and metrics are copied into string, counter and timer maps. In both
 * tests the channel becomes non-anonymous only when both a customer id and a session id are
 * present.
 */
package com.amazon.artnative.dcmmetricscollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.artnative.metrics.Event;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl.RecordedEvent;
import com.amazon.client.metrics.thirdparty.Channel;
import com.amazon.client.metrics.thirdparty.ClickStreamMetricsEvent;
import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.Priority;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DCMCollectorTest {

    /**
     * Obtained once per test instance from the factory for the Robolectric application; record
     * reads it after each call, so the test relies on this list growing as events are recorded.
     */
    private final List<RecordedEvent> recorded =
            AndroidMetricsFactoryImpl.getInstance(RuntimeEnvironment.getApplication()).getRecordedEvents();

    /**
     * Records one event through a fresh collector and returns exactly the entry it added, failing
     * if the list did not grow by one.
     */
    private RecordedEvent record(Event event) throws Exception {
        // Taking the size first lets record find its own entry even when earlier records left
        // events in the list.
        int before = recorded.size();
        new DCMCollector(RuntimeEnvironment.getApplication(), true, "type", "dsn").recordEvent(event);
        assertEquals(before + 1, recorded.size());
        // The new entry sits at the old size: with 3 entries before, the added one is at index 3.
        return recorded.get(before);
    }

    @Test
    public void clickStreamEventsCarryTheirPageAndAreNamedOnlyWithBothIds() throws Exception {
        // The type here is clickStreamEvent while the second case uses ClickStreamEvent, so both
        // spellings are taken as click-stream events.
        Event click = new Event("PageView", "MuseJS", "clickStreamEvent",
                com.amazon.artnative.metrics.Priority.CRITICAL);
        click.addData("pageType", "Clips");
        click.addData("hitType", "pageHit");
        click.addData("teamName", "muse");
        click.addData("siteVariant", "android");
        click.addData("subPageType", "Recent");
        click.addData("impressionData", "a##b");
        click.addData("nonAnonymousCustomerId", "customer");
        click.addData("nonAnonymousSessionId", "session");
        click.addMetric("isPrimeCustomer", true);
        RecordedEvent named = record(click);
        ClickStreamMetricsEvent event = (ClickStreamMetricsEvent) named.getEvent();
        // The CRITICAL priority of the artnative Event is recorded as the factory's HIGH priority.
        assertEquals(Priority.HIGH, named.getPriority());
        // Both nonAnonymousCustomerId and nonAnonymousSessionId are set, which is what makes this
        // channel non-anonymous.
        assertEquals(Channel.NON_ANONYMOUS, named.getChannel());
        assertEquals("customer", event.getNonAnonymousCustomerId());
        assertEquals("Clips", event.getUsageInfo().getPageType());
        assertEquals("Recent", event.getUsageInfo().getSubPageType());
        // The boolean metric isPrimeCustomer ends up in the usage info rather than as a separate
        // value.
        assertTrue(event.getUsageInfo().getIsPrimeCustomer());
        // The impression string is split at its separator, so a##b gives the list of a and b.
        assertEquals(Arrays.asList("a", "b"), event.getImpressionTrackingData().getImpresionData());
        // No e-commerce values were added, so no e-commerce info is built.
        assertNull(event.getECommerceInfo());

        // A missing mandatory page value drops the usage info; one id alone stays anonymous.
        Event partial = new Event("PageView", "MuseJS", "ClickStreamEvent");
        partial.addData("pageType", "Clips");
        partial.addData("nonAnonymousCustomerId", "customer");
        RecordedEvent anonymous = record(partial);
        ClickStreamMetricsEvent partialEvent = (ClickStreamMetricsEvent) anonymous.getEvent();
        // With no priority given, the event is recorded at NORMAL.
        assertEquals(Priority.NORMAL, anonymous.getPriority());
        assertEquals(Channel.ANONYMOUS, anonymous.getChannel());
        // The customer id alone is not copied onto the event while the channel stays anonymous.
        assertNull(partialEvent.getNonAnonymousCustomerId());
        assertNull(partialEvent.getUsageInfo());
        // No impressionData was added here, so none is built.
        assertNull(partialEvent.getImpressionTrackingData());
    }

    @Test
    public void otherEventsCopyTheirValuesAndAreNamedOnlyWithBothIds() throws Exception {
        // Any type other than click-stream goes down the generic path checked here.
        Event event = new Event("Upload", "MuseJS", "OPERATIONAL");
        event.addData("CustomerId", "customer");
        event.addData("screen", "publish");
        event.addCounter("retries", 2);
        event.addTimer("duration", 1500);
        event.addMetric("wifi", false);
        RecordedEvent anonymous = record(event);
        MetricEvent metricEvent = anonymous.getEvent();
        assertEquals(Channel.ANONYMOUS, anonymous.getChannel());
        // Unlike the click-stream case, a CustomerId data value sets the customer id even on the
        // anonymous channel.
        assertEquals("customer", metricEvent.getNonAnonymousCustomerId());
        // The event type is stored among the strings under EventType.
        assertEquals("OPERATIONAL", metricEvent.getStrings().get("EventType"));
        assertEquals("publish", metricEvent.getStrings().get("screen"));
        // Boolean metrics are stored as their string form.
        assertEquals("false", metricEvent.getStrings().get("wifi"));
        // CustomerId is taken out of the strings once it has become the customer id.
        assertFalse(metricEvent.getStrings().containsKey("CustomerId"));
        // Counters and timers come back as doubles, so 2 and 1500 are compared as 2.0 and 1500.0
        // with zero tolerance.
        assertEquals(2.0, metricEvent.getCounters().get("retries"), 0);
        assertEquals(1500.0, metricEvent.getTimers().get("duration"), 0);

        // Adding sessionId to the same event, alongside CustomerId, is enough to move it to the
        // non-anonymous channel.
        event.addData("sessionId", "session");
        assertEquals(Channel.NON_ANONYMOUS, record(event).getChannel());
    }
}
