package com.google.android.gms.internal.measurement;

/** A default-event parameter. */
public final class p3_2 {
    private p3_2() {
    }

    public static o3_2 F() {
        return new o3_2();
    }
}
