/*
 * Only hands out new EventParamBuilder instances, and the private constructor blocks
 * instantiation.
 */
package com.google.android.gms.internal.measurement;

/** A default-event parameter. */
public final class EventParam {
    private EventParam() {
    }

    public static EventParamBuilder newBuilder() {
        return new EventParamBuilder();
    }
}
