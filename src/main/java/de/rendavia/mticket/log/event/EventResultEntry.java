package de.rendavia.mticket.log.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.log.invocation.EventEntry;

/**
 * An EventEntry built in the order parameters, result, exception.
 */
public class EventResultEntry extends EventEntry {

    public EventResultEntry(int type, String method, JsonObject parameters, JsonElement result, Throwable exception) {
        super(type, method, exception, parameters, result);
    }
}
