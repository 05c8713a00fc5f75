/*
 * Holds one string given at construction and, whenever b is called, casts the argument to GI and
 * passes that string to its C method.
 */
package com.google.android.gms.internal.ads;

public final class II implements jH {
    public final String a;

    @Override
    public final void b(Object obj) {
        ((GI) obj).C(this.a);
    }

    public II(String str) {
        this.a = str;
    }
}
