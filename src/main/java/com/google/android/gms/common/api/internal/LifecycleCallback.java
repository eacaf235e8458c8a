package com.google.android.gms.common.api.internal;

import android.os.Bundle;

/** A callback that follows its host's lifecycle: create, start, resume, stop. */
public class LifecycleCallback {
    public void onCreate(Bundle savedState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
