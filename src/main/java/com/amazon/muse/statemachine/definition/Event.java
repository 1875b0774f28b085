package com.amazon.muse.statemachine.definition;

import java.util.Map;

public interface Event {

    /**
     * A human friendly name for the event to be received.
     *
     * @return Name of the event
     */
    String getName();

    /**
     * An optional set of data attributes to messages to the state machines instance. Transitions that refer
     * to Events can opt to check for the presence of a data element or they can opt to verify specific values.
     *
     * @return Map of object key values
     */
    Map<String,Object> getMessage();

    /**
     * Setter for message after event creation.
     *
     * @param message
     */
    void setMessage(Map<String,Object> message);

}
