// Stand-in for an ads SDK internal: reads tagged fields from a parcel.
// Format: each field starts with an int header, the field id in its low 16 bits and the byte size
// of its value in its high 16 bits; an object is a header whose size covers all its fields.
// An int field holds one int; a string field holds Parcel.writeString's bytes, or nothing (size 0)
// for null.
package W0;

import android.os.Parcel;

public final class b_2 {

    /** Reads an object header and returns the offset where the object ends. */
    public static int y(Parcel parcel) {
        int header = r(parcel);
        return parcel.dataPosition() + size(header);
    }

    /** Reads a field header; there must be one left to read. */
    public static int r(Parcel parcel) {
        if (parcel.dataAvail() < 4) {
            throw new IllegalStateException("no field header at " + parcel.dataPosition());
        }
        return parcel.readInt();
    }

    /** The field id of a header. */
    public static int l(int header) {
        return header & 0xFFFF;
    }

    public static int t(Parcel parcel, int header) {
        int end = parcel.dataPosition() + size(header);
        int value = parcel.readInt();
        k(parcel, end);
        return value;
    }

    public static String f(Parcel parcel, int header) {
        int size = size(header);
        if (size == 0) {
            return null;
        }
        int end = parcel.dataPosition() + size;
        String value = parcel.readString();
        parcel.setDataPosition(end);
        return value;
    }

    /** Skips a field by its size. */
    public static void x(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + size(header));
    }

    /** Throws when the parcel is not at the given end. */
    public static void k(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("parcel at " + parcel.dataPosition() + ", expected end " + end);
        }
    }

    private static int size(int header) {
        return header >>> 16;
    }
}
