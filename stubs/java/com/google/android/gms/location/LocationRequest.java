package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import java.util.Objects;

import app.location.request.RequestOrigin;

/**
 * Stands in for play-services-location's LocationRequest (not served), with the field names the
 * app's location client reads: c priority, q interval, r min update interval, s max update delay,
 * t duration, u max updates, v min update distance, w wait for accurate location, x max update
 * age, y granularity, z throttle behavior, A bypass, B work source, C origin. The origin does not
 * travel in a parcel.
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

    public final int c;
    public final long q;
    public final long r;
    public final long s;
    public final long t;
    public final int u;
    public final float v;
    public final boolean w;
    public final long x;
    public final int y;
    public final int z;
    public final boolean A;
    public final WorkSource B;
    public final RequestOrigin C;

    public LocationRequest(int priority, long interval, long minUpdateInterval, long maxUpdateDelay, long duration,
                           int maxUpdates, float minUpdateDistance, boolean waitForAccurateLocation, long maxUpdateAge,
                           int granularity, int throttleBehavior, boolean bypass, WorkSource workSource,
                           RequestOrigin origin) {
        c = priority;
        q = interval;
        r = minUpdateInterval;
        s = maxUpdateDelay;
        t = duration;
        u = maxUpdates;
        v = minUpdateDistance;
        w = waitForAccurateLocation;
        x = maxUpdateAge;
        y = granularity;
        z = throttleBehavior;
        A = bypass;
        B = workSource;
        C = origin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(c);
        out.writeLong(q);
        out.writeLong(r);
        out.writeLong(s);
        out.writeLong(t);
        out.writeInt(u);
        out.writeFloat(v);
        out.writeInt(w ? 1 : 0);
        out.writeLong(x);
        out.writeInt(y);
        out.writeInt(z);
        out.writeInt(A ? 1 : 0);
        out.writeParcelable(B, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationRequest)) {
            return false;
        }
        LocationRequest other = (LocationRequest) o;
        return c == other.c && q == other.q && r == other.r && s == other.s && t == other.t && u == other.u
                && v == other.v && w == other.w && x == other.x && y == other.y && z == other.z && A == other.A
                && Objects.equals(B, other.B) && Objects.equals(C, other.C);
    }

    @Override
    public int hashCode() {
        return Objects.hash(c, q, r, s, t, u, v, w, x, y, z, A, B, C);
    }

    @Override
    public String toString() {
        return "LocationRequest[priority=" + c + ", interval=" + q + "ms, duration=" + t + "ms, maxUpdates=" + u + "]";
    }
}
