package com.google.android.gms.internal.measurement;

/** Builder of one default-event parameter: its name and value. */
public final class EventParamBuilder {
    public String name;
    public Object value;

    public EventParamBuilder setName(String name) {
        this.name = name;
        return this;
    }
}
