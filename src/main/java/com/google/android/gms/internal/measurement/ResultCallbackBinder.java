package com.google.android.gms.internal.measurement;

/** The caller's result callback (a binder). */
public interface ResultCallbackBinder {
}
