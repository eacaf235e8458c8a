/*
 * Carries an event's name, timestamp and parameter map as value data, with equality and hashing
 * over all three fields.
 */
package com.google.android.gms.internal.measurement;

import java.util.Map;
import java.util.Objects;

/** An event as the event engine (EesEngine) sees it: name, time and parameters. */
public final class EesEvent {
    public final String name;
    public final long timestamp;
    public final Map<String, Object> params;

    public EesEvent(String name, long timestamp, Map<String, Object> params) {
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EesEvent)) return false;
        EesEvent event = (EesEvent) other;
        // A null name on this event throws NullPointerException here, while Objects.equals lets
        // null params equal only null params.
        return timestamp == event.timestamp && name.equals(event.name) && Objects.equals(params, event.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, timestamp, params);
    }
}
