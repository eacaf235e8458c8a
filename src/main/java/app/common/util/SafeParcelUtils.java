/*
 * Every writer uses the long header form with a zero size placeholder and patches it once the
 * value is written. Every reader finds a field's end from its header and jumps there, so no reader
 * depends on how many bytes a value's own reader used. beginObjectHeader with finishObjectHeader
 * on write, and beginHeader with endHeader on read, bracket each object.
 */
package app.common.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Safe-parcel helpers: an object is a header (id 20293 and its size) followed by numbered fields,
 * each a header (low 16 bits the field id, high 16 bits its size, or 0xFFFF and the size in the
 * next int) and its value. Also the argument and state checks of the location request.
 */
public final class SafeParcelUtils {
    public static final int OBJECT_HEADER = 20293;

    private SafeParcelUtils() {
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The message is formatted only when the check fails, so the success path never calls
     * String.format.
     */
    public static void checkArgumentWithFormat(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static boolean equal(Object a, Object b) {
        // Two nulls count as equal, and a null a with a non-null b is unequal without calling
        // equals.
        return a == b || (a != null && a.equals(b));
    }

    // Writing

    public static void writeHeader(Parcel parcel, int id, int size) {
        // Packs the short form with the size in the high 16 bits and the id in the low ones; id 2
        // and size 8 give 0x00080002. The size must stay below 0xFFFF, since that high half marks
        // the long form.
        parcel.writeInt(size << 16 | id);
    }

    private static int beginField(Parcel parcel, int id) {
        // Sets the high half to 0xFFFF so readers take the next int as the size; that int starts
        // at zero.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        // The returned position is just past the placeholder, which is where finishObjectHeader
        // expects start to be.
        return parcel.dataPosition();
    }

    /** Returns where the object's body starts, to hand to finishObjectHeader. */
    public static int beginObjectHeader(int id, Parcel parcel) {
        return beginField(parcel, id);
    }

    /** Writes the body's size into the header that start follows. */
    public static void finishObjectHeader(int start, Parcel parcel) {
        int end = parcel.dataPosition();
        // start - 4 is beginField's placeholder. For start 12 and end 40 it writes 28 there, then
        // returns to 40 so writing continues after the value.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** A null value writes nothing, so the field is absent. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginField(parcel, id);
            value.writeToParcel(parcel, flags);
            finishObjectHeader(start, parcel);
        }
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value) {
        if (value != null) {
            int start = beginField(parcel, id);
            parcel.writeStrongBinder(value);
            finishObjectHeader(start, parcel);
        }
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value != null) {
            int start = beginField(parcel, id);
            parcel.writeString(value);
            finishObjectHeader(start, parcel);
        }
    }

    // Reading

    private static int readSize(int field, Parcel parcel) {
        // A high half of 0xFFFF means the size is in the next int; otherwise the high half is the
        // size, so 0x00080002 gives 8.
        return (field & 0xFFFF0000) != 0xFFFF0000 ? field >>> 16 : parcel.readInt();
    }

    /** Reads an object header and returns the position where the object ends. */
    public static int beginHeader(Parcel parcel) {
        int field = parcel.readInt();
        int size = readSize(field, parcel);
        int start = parcel.dataPosition();
        if ((field & 0xFFFF) != OBJECT_HEADER) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(field));
        }
        int end = start + size;
        // end < start catches int overflow from a huge size, and the second test rejects a size
        // that runs past the parcel's data.
        if (end < start || end > parcel.dataSize()) {
            throw new IllegalArgumentException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static void endHeader(int end, Parcel parcel) {
        // The position must land exactly on the declared end, so each field reader in the object
        // must consume its whole field.
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
    }

    public static void skipUnknownField(int field, Parcel parcel) {
        int size = readSize(field, parcel);
        // Passes over the value by its declared size without reading it, so an id the reader does
        // not handle does not break the fields after it.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int readIntField(int field, Parcel parcel) {
        // The size is read only to consume a long-form size int; the value is always read as one
        // int.
        readSize(field, parcel);
        return parcel.readInt();
    }

    public static Object readParcelableField(Parcel parcel, int field, Parcelable.Creator<?> creator) {
        int size = readSize(field, parcel);
        int start = parcel.dataPosition();
        // A zero size gives null without invoking the creator.
        if (size == 0) {
            return null;
        }
        Object value = creator.createFromParcel(parcel);
        // Moves to the declared end, so a creator that reads fewer or more bytes does not shift
        // the fields that follow.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static IBinder readIBinderField(Parcel parcel, int field) {
        int size = readSize(field, parcel);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder value = parcel.readStrongBinder();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static String readStringField(Parcel parcel, int field) {
        int size = readSize(field, parcel);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }
}
