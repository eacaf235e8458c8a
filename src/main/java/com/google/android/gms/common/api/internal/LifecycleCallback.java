package com.google.android.gms.common.api.internal;

import android.os.Bundle;

/** A callback that follows its host's lifecycle: e create, h start, f resume, i stop. */
public class LifecycleCallback {
    public void e(Bundle savedState) {
    }

    public void h() {
    }

    public void f() {
    }

    public void i() {
    }
}
