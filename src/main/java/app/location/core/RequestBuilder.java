/*
 * Collects a LocationRequest's settings. Priority and interval are fixed when the builder is
 * constructed; the other fields are public and can be changed, two of them through setters. build
 * reads every field at the moment it is called, so reassigning a field afterwards leaves requests
 * already built unchanged.
 */
package app.location.core;

import android.os.WorkSource;

import com.google.android.gms.location.LocationRequest;

/** Builds a LocationRequest; the fields start at the request's defaults. */
public final class RequestBuilder {
    public final int priority;
    public final long intervalMillis;
    public long minUpdateIntervalMillis = -1;
    public long maxUpdateDelayMillis = 0;
    public long durationMillis = Long.MAX_VALUE;
    public int maxUpdates = Integer.MAX_VALUE;
    public float minUpdateDistanceMeters = 0.0f;
    public boolean waitForAccurateLocation = false;
    public long maxUpdateAgeMillis = -1;
    public int granularity = 0;
    public int throttleBehavior = 0;
    public boolean bypass = false;
    public WorkSource workSource = null;

    public RequestBuilder(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
    }

    public void setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
    }

    public void setGranularity(int granularity) {
        this.granularity = granularity;
    }

    /**
     * The arguments must follow the LocationRequest constructor's parameter order exactly: most
     * are ints or longs, so swapping two of them would still compile and would silently mix up the
     * settings.
     */
    public LocationRequest build() {
        return new LocationRequest(priority, intervalMillis, minUpdateIntervalMillis, maxUpdateDelayMillis,
                durationMillis, maxUpdates, minUpdateDistanceMeters, waitForAccurateLocation, maxUpdateAgeMillis,
                granularity, throttleBehavior, bypass, workSource, null);
    }
}
