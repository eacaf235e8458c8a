/*
 * Checks that three parcelable types survive being written to an Android Parcel and read back
 * through their creators under Robolectric. Each test builds a value, passes it through roundTrip
 * and compares the result by equality or field by field. roundTrip is the only code that touches
 * the Parcel, so every test shares its write, rewind and read order.
 */
package app.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.location.core.RequestBuilder;
import app.location.request.LocationRequestInternal;
import app.location.request.LocationRequestUpdate;
import connection.ConnectionInfo;
import connection.ConnectionType;

@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorTest {

    /**
     * Writes the value, rewinds, then reads a fresh object with the given creator. The recycle
     * call sits in finally, so the pooled Parcel is returned even when reading throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Without this rewind the read would start at the end of the written data and find
            // nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void locationRequestInternalComesBackThroughIndex3() {
        RequestBuilder builder = new RequestBuilder(100, 5000);
        builder.durationMillis = 60000;
        builder.maxUpdates = 3;
        LocationRequestInternal request = new LocationRequestInternal(builder.build(), null, false, false, false, false, Long.MAX_VALUE);

        LocationRequestInternal back = roundTrip(request, LocationRequestInternal.CREATOR);

        // Proves a new object was built, so the equality check below compares parceled fields
        // rather than one instance with itself.
        assertNotSame(request, back);
        assertEquals(request, back);
        // Reads the builder's duration on the rebuilt inner request directly, whatever the outer
        // equals compares.
        assertEquals(60000, back.locationRequest.durationMillis);
    }

    @Test
    public void locationRequestUpdateComesBackThroughIndex2WithoutTheAbsentFields() {
        Binder callback = new Binder();
        LocationRequestUpdate update = new LocationRequestUpdate(2, callback, null, null, "tag");

        LocationRequestUpdate back = roundTrip(update, LocationRequestUpdate.CREATOR);

        assertEquals(2, back.version);
        // The binder is expected back as the very same object, not a copy.
        assertSame(callback, back.requestCallback);
        // The listener and pending intent were written as null and must come back as null.
        assertEquals(null, back.listenerBinder);
        assertEquals(null, back.pendingIntent);
        assertEquals("tag", back.tag);
    }

    @Test
    public void connectionInfoComesBackThroughIndex10() {
        ConnectionInfo info = new ConnectionInfo(1, ConnectionType.WIFI, 13, "Carrier", "home");

        // Here the creator is a generic parcel.ParcelCreator built with index 10, not a CREATOR
        // field on the type.
        assertEquals(info, roundTrip(info, new parcel.ParcelCreator(10)));
    }
}
