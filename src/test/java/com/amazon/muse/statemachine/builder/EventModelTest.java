/*
 * Tests EventModel's argument checks and its equality, then runs a two-state switch machine to
 * show which actions an event fires. A blank name, a null message and an empty message are each
 * rejected with StateMachineDefinitionException. Equality depends on the name alone. Off has an
 * untriggered completion transition to On and a TAP transition. The first TAP runs the transition
 * action, Off's exit action, and On's entry and do actions. The second TAP takes On's internal
 * transition, which runs only its own action.
 */
package com.amazon.muse.statemachine.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.amazon.muse.statemachine.definition.StateKind;
import com.amazon.muse.statemachine.definition.TransitionKind;
import com.amazon.muse.statemachine.exception.StateMachineDefinitionException;
import com.amazon.muse.statemachine.instance.AbstractStateMachineInstanceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
        // A name of only whitespace counts as missing.
        assertThrows(StateMachineDefinitionException.class, () -> new EventModel(" "));
        assertThrows(StateMachineDefinitionException.class, () -> new EventModel("TAP", null));
        assertThrows(StateMachineDefinitionException.class, () -> new EventModel("TAP", new HashMap<>()));

        // A mutable copy, holding one value, so the message is not empty.
        Map<String, Object> message = new HashMap<>(Collections.singletonMap("packageName", "com.game"));
        EventModel event = new EventModel("TAP", message);
        assertEquals("com.game", event.getMessage().get("packageName"));
    }

    @Test
    public void eventsAreTheSameByNameAlone() throws Exception {
        // The message is ignored by equals.
        assertEquals(new EventModel("TAP"), new EventModel("TAP", Collections.singletonMap("k", (Object) "v")));
        assertNotEquals(new EventModel("TAP"), new EventModel("HOLD"));
    }

    @Test
    public void anEventRunsTheActionsOfItsTransitionAndStatesPastACompletionTransition() throws Exception {
        List<String> ran = new ArrayList<>();
        EventModel tap = new EventModel("TAP");
        StateModel off = StateModel.builder().name("Off").kind(StateKind.Start)
                .exitAction((machine, transition) -> ran.add("exit off")).build();
        StateModel on = StateModel.builder().name("On").kind(StateKind.Simple)
                .entryAction((machine, transition) -> ran.add("enter on"))
                .doAction((machine, transition) -> ran.add("do on")).build();
        StateMachineModel model = StateMachineModel.builder().name("Switch").state(off).state(on)
                // a completion transition, which no event takes
                .transition(new TransitionModel(off, on, null))
                .transition(TransitionModel.builder().source(off).target(on).triggerEvent(tap)
                        .action((machine, transition) -> ran.add("tap")).build())
                .transition(TransitionModel.builder().source(on).target(on).triggerEvent(tap)
                        .kind(TransitionKind.Internal).action((machine, transition) -> ran.add("tap on")).build())
                .build();
        // The empty anonymous subclass is needed because the class is abstract.
        AbstractStateMachineInstanceImpl instance = new AbstractStateMachineInstanceImpl(model) {};
        // The recorded list starts with "tap", so start took no recorded action and did not follow
        // the completion transition to On.
        instance.start();

        // handleEvent returns the state the machine is in after the event.
        assertEquals(on, instance.handleEvent("TAP"));
        assertEquals(on, instance.handleEvent("TAP"));
        // The internal self-transition on On adds only "tap on", with no second exit, entry or do
        // action.
        assertEquals(Arrays.asList("tap", "exit off", "enter on", "do on", "tap on"), ran);
    }
}
