package com.raltatia.sdk.framework;

import android.net.TrafficStats;

/** Byte counters of the device or of the app's uid. */
final class TTQoSFileIO {
    private TTQoSFileIO() {
    }

    /** Bytes received (rx) or sent, by this uid when useUidStats, else by the whole device. */
    static long getTrafficStats(boolean rx, boolean useUidStats, int uid) {
        if (useUidStats) {
            return rx ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTxBytes(uid);
        }
        return rx ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalTxBytes();
    }
}
