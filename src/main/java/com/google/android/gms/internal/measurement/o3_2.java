package com.google.android.gms.internal.measurement;

/** Builder of one default-event parameter: its name and value. */
public final class o3_2 {
    public String name;
    public Object value;

    public o3_2 g(String name) {
        this.name = name;
        return this;
    }
}
