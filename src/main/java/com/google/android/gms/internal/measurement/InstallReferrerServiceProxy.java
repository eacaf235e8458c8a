/*
 * Passes the remote binder and a fixed service name string to binder.BaseProxy, typing the proxy
 * as InstallReferrerService.
 */
package com.google.android.gms.internal.measurement;

import android.os.IBinder;

/** The install-referrer service's binder proxy. */
public final class InstallReferrerServiceProxy extends binder.BaseProxy implements InstallReferrerService {
    public InstallReferrerServiceProxy(IBinder remote) {
        super(remote, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }
}
