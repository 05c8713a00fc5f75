// Stand-in for an ads SDK internal: a value that holds one string.
package com.google.android.gms.internal.ads;

public final class N00 {
    public final String a;

    public N00(String str) {
        this.a = str;
    }
}
