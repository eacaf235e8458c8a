/*
 * Holds a location request's settings in public final fields, writes them to a Parcel and reads
 * them back in the same order through CREATOR, and compares and hashes requests on every field,
 * origin included.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import java.util.Objects;

import app.location.request.RequestOrigin;

/**
 * Stands in for play-services-location's LocationRequest (not served), with the fields the app's
 * location client reads. The origin does not travel in a parcel.
 */
public final class LocationRequest implements Parcelable {
    public static final Parcelable.Creator<LocationRequest> CREATOR = new Parcelable.Creator<LocationRequest>() {
        @Override
        public LocationRequest createFromParcel(Parcel in) {
            return new LocationRequest(in.readInt(), in.readLong(), in.readLong(), in.readLong(), in.readLong(),
                    in.readInt(), in.readFloat(), in.readInt() != 0, in.readLong(), in.readInt(), in.readInt(),
                    in.readInt() != 0, in.readParcelable(WorkSource.class.getClassLoader()), null);
        }

        @Override
        public LocationRequest[] newArray(int size) {
            return new LocationRequest[size];
        }
    };

    public final int priority;
    public final long intervalMillis;
    public final long minUpdateIntervalMillis;
    public final long maxUpdateDelayMillis;
    public final long durationMillis;
    public final int maxUpdates;
    public final float minUpdateDistanceMeters;
    public final boolean waitForAccurateLocation;
    public final long maxUpdateAgeMillis;
    public final int granularity;
    public final int throttleBehavior;
    public final boolean bypass;
    public final WorkSource workSource;
    public final RequestOrigin origin;

    public LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis,
                           long maxUpdateDelayMillis, long durationMillis, int maxUpdates,
                           float minUpdateDistanceMeters, boolean waitForAccurateLocation,
                           long maxUpdateAgeMillis, int granularity, int throttleBehavior, boolean bypass,
                           WorkSource workSource, RequestOrigin origin) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
        this.maxUpdateDelayMillis = maxUpdateDelayMillis;
        this.durationMillis = durationMillis;
        this.maxUpdates = maxUpdates;
        this.minUpdateDistanceMeters = minUpdateDistanceMeters;
        this.waitForAccurateLocation = waitForAccurateLocation;
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.granularity = granularity;
        this.throttleBehavior = throttleBehavior;
        this.bypass = bypass;
        this.workSource = workSource;
        this.origin = origin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(priority);
        out.writeLong(intervalMillis);
        out.writeLong(minUpdateIntervalMillis);
        out.writeLong(maxUpdateDelayMillis);
        out.writeLong(durationMillis);
        out.writeInt(maxUpdates);
        out.writeFloat(minUpdateDistanceMeters);
        out.writeInt(waitForAccurateLocation ? 1 : 0);
        out.writeLong(maxUpdateAgeMillis);
        out.writeInt(granularity);
        out.writeInt(throttleBehavior);
        out.writeInt(bypass ? 1 : 0);
        out.writeParcelable(workSource, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationRequest)) {
            return false;
        }
        LocationRequest other = (LocationRequest) o;
        return priority == other.priority && intervalMillis == other.intervalMillis
                && minUpdateIntervalMillis == other.minUpdateIntervalMillis
                && maxUpdateDelayMillis == other.maxUpdateDelayMillis && durationMillis == other.durationMillis
                && maxUpdates == other.maxUpdates && minUpdateDistanceMeters == other.minUpdateDistanceMeters
                && waitForAccurateLocation == other.waitForAccurateLocation
                && maxUpdateAgeMillis == other.maxUpdateAgeMillis && granularity == other.granularity
                && throttleBehavior == other.throttleBehavior && bypass == other.bypass
                && Objects.equals(workSource, other.workSource) && Objects.equals(origin, other.origin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(priority, intervalMillis, minUpdateIntervalMillis, maxUpdateDelayMillis, durationMillis,
                maxUpdates, minUpdateDistanceMeters, waitForAccurateLocation, maxUpdateAgeMillis, granularity,
                throttleBehavior, bypass, workSource, origin);
    }

    @Override
    public String toString() {
        return "LocationRequest[priority=" + priority + ", interval=" + intervalMillis + "ms, duration="
                + durationMillis + "ms, maxUpdates=" + maxUpdates + "]";
    }
}
