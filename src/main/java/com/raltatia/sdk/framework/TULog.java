package com.raltatia.sdk.framework;

import android.util.Log;

/** The video test's log, at a TUBaseLogCode level. */
final class TULog {
    private TULog() {
    }

    static void utilitiesLog(int level, String tag, String message, Throwable error) {
        Log.println(level, tag, error == null ? message : message + "\n" + Log.getStackTraceString(error));
    }
}
