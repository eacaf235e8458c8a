package com.raltatia.sdk.framework;

import android.util.Log;

/** Log levels; low is the android.util.Log priority. */
enum TUBaseLogCode {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARNING(Log.WARN),
    ERROR(Log.ERROR);

    final int low;

    TUBaseLogCode(int low) {
        this.low = low;
    }
}
