/*
 * Parcelable creator that rebuilds a jl from a Parcel. createFromParcel reads field headers one by
 * one until the end offset from b_2.y and switches on the field id from b_2.l. It then calls b_2.k
 * with that offset and builds the jl. newArray makes typed jl arrays.
 */
package com.google.android.gms.internal.ads;

import W0.b_2;

import android.os.Parcel;
import android.os.Parcelable;

public final class ll implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = b_2.y(parcel);
        String text = null;
        int value1 = 0;
        int value3 = 0;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = b_2.r(parcel);
            switch (b_2.l(header)) {
                case 1:
                    value1 = b_2.t(parcel, header);
                    break;
                case 2:
                    text = b_2.f(parcel, header);
                    break;
                case 3:
                    value3 = b_2.t(parcel, header);
                    break;
                case 1000:
                    versionCode = b_2.t(parcel, header);
                    break;
                // Field ids other than 1, 2, 3 and 1000 go to b_2.x and are not stored.
                default:
                    b_2.x(parcel, header);
                    break;
            }
        }
        b_2.k(parcel, end);
        // Fields absent from the parcel keep their defaults here: zero for the ints, null for
        // text.
        return new jl(versionCode, value1, text, value3);
    }

    @Override
    public final Object[] newArray(int size) {
        return new jl[size];
    }
}
