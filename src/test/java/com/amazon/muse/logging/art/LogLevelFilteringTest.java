/*
 * Checks that a logger made with a level writes that level and the more severe ones to logcat and
 * drops the rest. ShadowLog records the priorities 7 for c, 6 for e, 5 for w, 4 for i, 3 for d and
 * 2 for v, and keeps the throwable passed with a message.
 */
package com.amazon.muse.logging.art;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogLevelFilteringTest {

    @Test
    public void aLoggerWritesItsOwnLevelAndTheMoreSevereOnesToTheConsole() {
        Log info = Logger.getLogger("muse.Info", LogLevel.INFO);
        info.c("c");
        info.e("e", new IllegalStateException("boom"));
        info.w("w");
        info.i("i");
        info.d("d");
        info.v("v", new IllegalStateException("quiet"));
        // At INFO, d and v are dropped even when v carries a throwable.
        assertEquals(Arrays.asList("7:c", "6:e", "5:w", "4:i"), written("muse.Info"));
        // Entry 1 is the e line, which keeps the exception passed to it.
        assertEquals("boom", ShadowLog.getLogsForTag("muse.Info").get(1).throwable.getMessage());

        Log critical = Logger.getLogger("muse.Critical", LogLevel.CRITICAL);
        critical.e("e");
        critical.c("c", new IllegalStateException());
        // At CRITICAL only c is written.
        assertEquals(Arrays.asList("7:c"), written("muse.Critical"));

        Log verbose = Logger.getLogger("muse.Verbose", LogLevel.VERBOSE);
        verbose.d("d");
        verbose.v("v");
        assertEquals(Arrays.asList("3:d", "2:v"), written("muse.Verbose"));
    }

    /**
     * Formats each entry of a tag as priority and message.
     */
    private static List<String> written(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.type + ":" + log.msg).collect(Collectors.toList());
    }
}
