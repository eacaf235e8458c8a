package com.google.android.gms.internal.measurement;

import android.os.IBinder;

/** The install-referrer service's binder proxy. */
public final class k0_2 extends binder.BaseProxy implements i0_2 {
    public k0_2(IBinder remote) {
        super(remote, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }
}
