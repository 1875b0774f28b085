package com.amazon.muse.statemachine.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.amazon.muse.statemachine.exception.StateMachineDefinitionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventModelTest {

    @Test
    public void eventNeedsANameAndAMessageWithValues() throws Exception {
        assertThrows(StateMachineDefinitionException.class, () -> new EventModel(" "));
        assertThrows(StateMachineDefinitionException.class, () -> new EventModel("TAP", null));
        assertThrows(StateMachineDefinitionException.class, () -> new EventModel("TAP", new HashMap<>()));

        Map<String, Object> message = new HashMap<>(Collections.singletonMap("packageName", "com.game"));
        EventModel event = new EventModel("TAP", message);
        assertEquals("com.game", event.getMessage().get("packageName"));
    }

    @Test
    public void eventsAreTheSameByNameAlone() throws Exception {
        assertEquals(new EventModel("TAP"), new EventModel("TAP", Collections.singletonMap("k", (Object) "v")));
        assertNotEquals(new EventModel("TAP"), new EventModel("HOLD"));
    }
}
