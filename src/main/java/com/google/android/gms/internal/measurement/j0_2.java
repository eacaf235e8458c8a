package com.google.android.gms.internal.measurement;

/** The event engine failed on an event. */
public class j0_2 extends Exception {
    public j0_2(String message) {
        super(message);
    }
}
