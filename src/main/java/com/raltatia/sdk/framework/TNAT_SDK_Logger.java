package com.raltatia.sdk.framework;

import android.util.Log;

/** Error log of the SDK. */
final class TNAT_SDK_Logger {
    private TNAT_SDK_Logger() {
    }

    static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
