/*
 * Named event with an optional message map; a blank name is rejected at construction, and the
 * one-argument form leaves the message null until setMessage is called. Equality, hashing and
 * toString rest on the name alone, so two events with different messages count as the same event
 * in sets and maps.
 */
package com.amazon.muse.statemachine.builder;

import com.amazon.muse.statemachine.definition.Event;
import com.amazon.muse.statemachine.exception.StateMachineDefinitionException;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EventModel implements Event {

    private final String name;
    private Map<String,Object> message;

    /**
     * Blank means null, empty or whitespace only, so a name like " " throws here.
     */
    public EventModel(String name) throws StateMachineDefinitionException {
        if (StringUtils.isBlank(name))
            throw new StateMachineDefinitionException("name value '" + name + "' is not valid");

        this.name = name;
    }

    public EventModel(String name, Map<String,Object> message) throws StateMachineDefinitionException {
        if (StringUtils.isBlank(name))
            throw new StateMachineDefinitionException("name value '" + name + "' is not valid");
        // Null or empty maps are refused here, though setMessage later accepts any value, null
        // included.
        if (CollectionUtils.isEmpty(message))
            throw new StateMachineDefinitionException("message value '" + message + "' is not valid");

        this.name = name;
        // The caller's map reference is kept, not copied.
        this.message = message;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String,Object> getMessage() {
        return message;
    }

    @Override
    public void setMessage(Map<String,Object> message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof EventModel))
            return false;
        // self check
        if (this == obj)
            return true;

        // cast to correct type for comparison
        EventModel event = (EventModel) obj;

        // compare fields
        EqualsBuilder builder = new EqualsBuilder();
        // The message is ignored, matching hashCode: events named "start" with messages {a=1} and
        // {b=2} are equal.
        builder.append(this.name, event.name);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(15, 31);
        builder.append(this.name);
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        return String.format("Event{name=%s}", this.name);
    }
}
