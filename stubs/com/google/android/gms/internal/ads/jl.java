// Stand-in for an ads SDK internal: the value that ll rebuilds from a parcel.
package com.google.android.gms.internal.ads;

public final class jl {
    public final int versionCode;
    public final int value1;
    public final String text;
    public final int value3;

    public jl(int versionCode, int value1, String text, int value3) {
        this.versionCode = versionCode;
        this.value1 = value1;
        this.text = text;
        this.value3 = value3;
    }
}
