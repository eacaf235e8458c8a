package com.google.android.gms.internal.measurement;

/** The event engine failed on an event. */
public class EesException extends Exception {
    public EesException(String message) {
        super(message);
    }
}
