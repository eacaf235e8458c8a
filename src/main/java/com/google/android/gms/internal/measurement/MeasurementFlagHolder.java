package com.google.android.gms.internal.measurement;

/** The measurement flag holder's warm-up call (its flags are read through the service's config). */
public final class MeasurementFlagHolder {
    private MeasurementFlagHolder() {
    }

    public static void warmUp() {
    }
}
