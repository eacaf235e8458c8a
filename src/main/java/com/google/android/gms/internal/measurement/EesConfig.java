package com.google.android.gms.internal.measurement;

/** An event-engine config of an app: ruleCount() is its rule count, zero for none. */
public final class EesConfig {
    private final int rules;

    public EesConfig(int rules) {
        this.rules = rules;
    }

    public int ruleCount() {
        return rules;
    }
}
