package com.raltatia.sdk.framework;

/** Told the test's status (TTQoSTestStatusEnum value) when a video QoS test ends. */
public interface OnVideoMeasurementFinishedListener {
    void onVideoMeasurementCompleted(int status);
}
