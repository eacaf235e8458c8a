/*
 * Wraps a LocationRequest after rebuilding it. The constructor copies each field of the incoming
 * request into a RequestBuilder and validates ranges. It then applies optional overrides from the
 * extra arguments and stores the built result. Equality, hashing and toString all delegate to the
 * wrapped request, and writeToParcel writes it as field 1 of a safe-parcel object.
 */
package app.location.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.location.LocationRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.common.internal.CallerIdentity;
import app.common.util.SafeParcelUtils;
import app.common.worksource.WorkSourceReflection;
import app.creator.ParcelCreator;
import app.location.core.RequestBuilder;
import app.logging.AppLogger;
import app.parcel.AbstractParcelable;

public final class LocationRequestInternal extends AbstractParcelable {
    public static final Parcelable.Creator<LocationRequestInternal> CREATOR = new ParcelCreator(3);

    public final LocationRequest locationRequest;

    /**
     * The arguments after request act as overrides. A non-null clients list replaces the work
     * source. Each boolean takes effect only when true, and maxUpdateAgeMillis only when it is not
     * Long.MAX_VALUE, so false and Long.MAX_VALUE keep the request's own values.
     */
    public LocationRequestInternal(LocationRequest request, ArrayList clients, boolean forceCoarseLocation, boolean exemptFromBackgroundThrottle, boolean bypass, boolean waitForAccurateLocation, long maxUpdateAgeMillis) {
        RequestBuilder builder = new RequestBuilder(request.priority, request.intervalMillis);
        long minUpdateIntervalMillis = request.minUpdateIntervalMillis;
        // -1 is accepted alongside non-negative values, matching IMPLICIT_MIN_UPDATE_INTERVAL in
        // the message; for example -5 fails the check.
        SafeParcelUtils.checkArgument("minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL", minUpdateIntervalMillis == -1 || minUpdateIntervalMillis >= 0);
        builder.minUpdateIntervalMillis = minUpdateIntervalMillis;
        long maxUpdateDelayMillis = request.maxUpdateDelayMillis;
        SafeParcelUtils.checkArgument("maxUpdateDelayMillis must be greater than or equal to 0", maxUpdateDelayMillis >= 0);
        builder.maxUpdateDelayMillis = maxUpdateDelayMillis;
        long durationMillis = request.durationMillis;
        // Zero is rejected here, unlike maxUpdateDelayMillis just above, where 0 passes.
        SafeParcelUtils.checkArgument("durationMillis must be greater than 0", durationMillis > 0);
        builder.durationMillis = durationMillis;
        int maxUpdates = request.maxUpdates;
        SafeParcelUtils.checkArgument("maxUpdates must be greater than 0", maxUpdates > 0);
        builder.maxUpdates = maxUpdates;
        float minUpdateDistanceMeters = request.minUpdateDistanceMeters;
        SafeParcelUtils.checkArgument("minUpdateDistanceMeters must be greater than or equal to 0", minUpdateDistanceMeters >= 0.0f);
        builder.minUpdateDistanceMeters = minUpdateDistanceMeters;
        builder.waitForAccurateLocation = request.waitForAccurateLocation;
        builder.setMaxUpdateAgeMillis(request.maxUpdateAgeMillis);
        builder.setGranularity(request.granularity);

        int throttleBehavior = request.throttleBehavior;
        // Validate the throttle behavior
        int resolvedThrottle = 2;
        boolean validThrottle = true;
        // 0 and 1 take the else branch and 2 skips the inner block, so only values outside 0 to 2
        // fail the check.
        if (throttleBehavior != 0 && throttleBehavior != 1) {
            if (throttleBehavior != 2) {
                resolvedThrottle = throttleBehavior;
                validThrottle = false;
            }
        } else {
            resolvedThrottle = throttleBehavior;
        }
        SafeParcelUtils.checkArgumentWithFormat(validThrottle, "throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant", resolvedThrottle);

        // Stored unchanged here; exemptFromBackgroundThrottle below may still overwrite it with 2.
        builder.throttleBehavior = throttleBehavior;
        builder.bypass = request.bypass;
        builder.workSource = request.workSource;
        RequestOrigin origin = request.origin;
        // Rejects an origin that has its own inner origin; a null origin passes.
        SafeParcelUtils.checkState(origin == null || origin.innerOrigin == null);

        // A null list keeps the request's work source, and an empty list sets it to null.
        // Otherwise a fresh WorkSource is filled from the callers' uids.
        if (clients != null) {
            WorkSource workSource;
            boolean isEmpty = clients.isEmpty();
            if (isEmpty) {
                workSource = null;
            } else {
                workSource = new WorkSource();
                for(Object item : clients) {
                    CallerIdentity client = (CallerIdentity) item;
                    int uid = client.uid;
                    // The uid-plus-name method is preferred, with the uid-only method as fallback.
                    // If neither was resolved, the caller is skipped and the WorkSource may end up
                    // empty.
                    Method addUidName = WorkSourceReflection.addUidNameMethod;
                    if (addUidName != null) {
                        String packageName = client.packageName;
                        if (packageName == null) {
                            packageName = "";
                        }
                        try {
                            addUidName.invoke(workSource, uid, packageName);
                        } catch (Exception e) {
                            // A failed invoke is logged and the loop continues, so one caller that
                            // cannot be added does not abort construction.
                            AppLogger.warn("WorkSourceUtil", "Unable to assign blame through WorkSource", e);
                        }
                    } else if (!(WorkSourceReflection.addUidMethod==null)) {
                        try {
                            WorkSourceReflection.addUidMethod.invoke(workSource, uid);
                        } catch (Exception e) {
                            AppLogger.warn("WorkSourceUtil", "Unable to assign blame through WorkSource", e);
                        }
                    }
                }
            }
            builder.workSource = workSource;
        }

        // These overrides run after the copy, so they win over the request's values; for example
        // forceCoarseLocation replaces any granularity with 1.
        if (forceCoarseLocation) {
            builder.setGranularity(1);
        }

        // Overwrites the value stored at the throttle check, so an invalid request value has
        // already failed that check before this runs.
        if (exemptFromBackgroundThrottle) {
            builder.throttleBehavior = 2;
        }

        // bypass and waitForAccurateLocation can only be switched on here; passing false leaves
        // the request's value.
        if (bypass) {
            builder.bypass = true;
        }

        if(waitForAccurateLocation) {
            builder.waitForAccurateLocation = true;
        }

        // Any value other than Long.MAX_VALUE, including 0, replaces the max update age taken from
        // the request.
        if (maxUpdateAgeMillis != Long.MAX_VALUE) {
            builder.setMaxUpdateAgeMillis(maxUpdateAgeMillis);
        }

        this.locationRequest = builder.build();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is delegated to the wrapped request
        if (!(obj instanceof LocationRequestInternal)) {
            return false;
        }
        return SafeParcelUtils.equal(this.locationRequest, ((LocationRequestInternal) obj).locationRequest);
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, since both look only at the wrapped request.
        return this.locationRequest.hashCode();
    }

    @Override
    public final String toString() {
        return this.locationRequest.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start position is what finishObjectHeader needs to fill in the object's
        // size, so these two calls must bracket every field write.
        int headerStart = SafeParcelUtils.beginObjectHeader(SafeParcelUtils.OBJECT_HEADER, parcel);
        SafeParcelUtils.writeParcelable(parcel, 1, this.locationRequest, flags);
        SafeParcelUtils.finishObjectHeader(headerStart, parcel);
    }
}
