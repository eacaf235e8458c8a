package com.raltatia.sdk.framework;

import com.google.android.exoplayer2.C;

/** Enums of the video QoS test. */
final class TUEnums {
    private TUEnums() {
    }

    /** Network types of the per-network initial bitrate estimates: ExoPlayer's C.NETWORK_TYPE_*. */
    enum EXOPLAYER_NETWORK_TYPE {
        TYPE_WIFI(C.NETWORK_TYPE_WIFI),
        TYPE_2G(C.NETWORK_TYPE_2G),
        TYPE_3G(C.NETWORK_TYPE_3G),
        TYPE_4G(C.NETWORK_TYPE_4G),
        TYPE_5G(C.NETWORK_TYPE_5G_SA),
        TYPE_5G_NSA(C.NETWORK_TYPE_5G_NSA),
        TYPE_5G_SA(C.NETWORK_TYPE_5G_SA),
        TYPE_5G_MMWAVE(C.NETWORK_TYPE_5G_NSA);

        private final int value;

        EXOPLAYER_NETWORK_TYPE(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }
}
