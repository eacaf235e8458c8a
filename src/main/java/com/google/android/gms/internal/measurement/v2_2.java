package com.google.android.gms.internal.measurement;

/** An event-engine config of an app: r() is its rule count, zero for none. */
public final class v2_2 {
    private final int rules;

    public v2_2(int rules) {
        this.rules = rules;
    }

    public int r() {
        return rules;
    }
}
