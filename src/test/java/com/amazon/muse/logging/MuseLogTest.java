/*
 * Tests the logging path from MuseLog to logcat, to an ErrorTracker and to the metrics collector,
 * then the naming of Metric and the metadata on Bugsnag reports. The first test sets Logger's tag
 * prefix, its level, a recording tracker and the PmetLogger, and waits until the metrics collector
 * receives events before it counts any. ShadowLog shows what was written, the tracked list shows
 * what reached the tracker, and the factory's recorded events show the metrics with their
 * priority, channel, name and counters.
 */
package com.amazon.muse.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.artnative.metrics.ARTNativeMetrics;
import com.amazon.artnative.metrics.Event;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl.RecordedEvent;
import com.amazon.client.metrics.thirdparty.Channel;
import com.amazon.client.metrics.thirdparty.Priority;
import com.amazon.muse.logging.art.LogLevel;
import com.amazon.muse.logging.metrics.ArtNativeMetricsSingleton;
import com.amazon.muse.logging.metrics.PmetLogger;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.Delivery;
import com.bugsnag.android.Error;
import com.bugsnag.android.JsonStream;
import com.bugsnag.android.Report;
import com.bugsnag.android.SessionTrackingPayload;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuseLogTest {

    /**
     * Each tracker callback appends its kind, tag and message.
     */
    private final List<String> tracked = new ArrayList<>();

    private final ErrorTracker tracker = new ErrorTracker() {
        @Override
        public void c(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) {
            tracked.add("c " + tag + " " + message);
        }

        @Override
        public void e(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) {
            tracked.add("e " + tag + " " + message);
        }

        @Override
        public void w(String tag, String message, Throwable error, Metric metric, Map<String, Map<String, Object>> metadata) {
            tracked.add("w " + tag + " " + message);
        }

        @Override
        public void breadcrumb(String type, String message, Throwable error, Metric metric, Map<String, Object> metadata) {
            tracked.add("breadcrumb " + type + " " + message);
        }
    };

    @Test
    public void anErrorIsWrittenTrackedAndCountedAsAHighMetric() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger.setProperties("muse", LogLevel.INFO, false, tracker, PmetLogger.getInstance(context));
        List<RecordedEvent> recorded = AndroidMetricsFactoryImpl.getInstance(context).getRecordedEvents();
        // Waiting here keeps the probe events out of the count taken as before.
        awaitCollectorRegistered(ArtNativeMetricsSingleton.getInstance(context).getARTNativeMetrics(), recorded);

        MuseLog log = Logger.getLogger(MuseLogTest.class);
        // Below the INFO level, so nothing is written or tracked; shown becomes a written line and
        // a breadcrumb.
        log.d("hidden");
        log.i("shown");
        // Taken after the collector is registered, so only the two error metrics below add to the
        // count.
        int before = recorded.size();
        Metric metric = new Metric(MetricNS.PUBLISH_STORY, MetricResult.ERROR, "Upload");
        log.e("upload failed", metric);
        log.e("upload failed again", new IllegalStateException("offline"), metric);

        List<String> written = ShadowLog.getLogsForTag("muse.MuseLogTest").stream()
                .map(item -> item.type + ":" + item.msg).collect(Collectors.toList());
        // The tag is the muse prefix joined to the class's simple name; priority 4 is INFO and 6
        // is ERROR.
        assertEquals(Arrays.asList("4:shown", "6:upload failed", "6:upload failed again"), written);
        // Each e call reaches the tracker twice, as e and then as w with the same tag and message,
        // while i reaches it as a breadcrumb.
        assertEquals(Arrays.asList("breadcrumb MuseLogTest shown", "e MuseLogTest upload failed",
                "w MuseLogTest upload failed", "e MuseLogTest upload failed again",
                "w MuseLogTest upload failed again"), tracked);

        // One recorded event per e call that carries a metric.
        assertEquals(before + 2, recorded.size());
        RecordedEvent first = recorded.get(before);
        RecordedEvent second = recorded.get(before + 1);
        assertEquals(Priority.HIGH, second.getPriority());
        assertEquals(Channel.ANONYMOUS, second.getChannel());
        assertEquals("MuseAndroid", second.getEvent().getSource());
        // The name joins namespace, operation and result: PublishStory, Upload, Error.
        assertEquals("PublishStory.Upload.Error", second.getEvent().getName());
        assertEquals("OPERATIONAL", second.getEvent().getStrings().get("EventType"));
        // The repeated name counts on the same event: 1, then 2.
        assertEquals(1.0, first.getEvent().getCounters().get("PublishStory.Upload.Error"), 0);
        assertEquals(2.0, second.getEvent().getCounters().get("PublishStory.Upload.Error"), 0);
        // The counter keeps counting across calls, yet each call records its own event object.
        assertNotSame(first.getEvent(), second.getEvent());
    }

    @Test
    public void aMetricOfAnExceptionIsNamedAfterIt() {
        // With an exception, its simple class name sits between the operation and the result.
        assertEquals("PublishStory.Upload.IllegalStateException.Error", new Metric(MetricNS.PUBLISH_STORY,
                MetricResult.ERROR, "Upload", new IllegalStateException("offline")).getEventName());
    }

    @Test
    public void aBugsnagReportCarriesItsOwnMetadataOnly() throws Exception {
        Configuration config = new Configuration("0123456789abcdef0123456789abcdef");
        // The exception handler and automatic sessions are off, and delivery does nothing, so only
        // the reports passed to beforeNotify are seen.
        config.setEnableExceptionHandler(false);
        config.setAutoCaptureSessions(false);
        config.setDelivery(new Delivery() {
            @Override
            public void deliver(SessionTrackingPayload payload, Configuration config) {
            }

            @Override
            public void deliver(Report report, Configuration config) {
            }
        });
        Bugsnag.init(RuntimeEnvironment.getApplication(), config);
        List<Error> reports = new ArrayList<>();
        // Collects each report before delivery, so its JSON can be checked.
        Bugsnag.beforeNotify(reports::add);
        BugsnagErrorTracker bugsnag = new BugsnagErrorTracker();

        // Metadata is given only with e; w gets none.
        bugsnag.e("Upload", "upload failed", new IllegalStateException("offline"), null,
                Collections.singletonMap("upload", Collections.singletonMap("clip", "clip-1")));
        bugsnag.w("Sync", "sync slow", new IllegalStateException("slow"), null, null);
        assertEquals(2, reports.size());
        assertTrue(json(reports.get(0)).contains("\"upload\":{\"clip\":\"clip-1\"}"));
        // The second report lacks the first one's metadata, so metadata does not carry over from
        // one report to the next.
        assertFalse(json(reports.get(1)).contains("clip-1"));
    }

    private static String json(Error report) throws IOException {
        StringWriter json = new StringWriter();
        report.toStream(new JsonStream(json));
        return json.toString();
    }

    /** The DCM collector is registered on a background thread: wait until a probe event reaches it. */
    public static void awaitCollectorRegistered(ARTNativeMetrics metrics, List<RecordedEvent> recorded)
            throws InterruptedException {
        // Up to 200 tries 50 ms apart, about 10 s, sending a new probe each time until one appears
        // among the recorded events.
        for (int i = 0; i < 200; i++) {
            metrics.recordEvent(new Event("probe", "test", "PROBE"));
            if (recorded.stream().anyMatch(item -> "probe".equals(item.getEvent().getName()))) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("no collector registered", false);
    }
}
