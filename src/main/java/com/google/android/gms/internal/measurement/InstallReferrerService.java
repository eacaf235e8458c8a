package com.google.android.gms.internal.measurement;

/** The install-referrer service. */
public interface InstallReferrerService {
}
