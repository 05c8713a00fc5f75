/*
 * Casts the argument to String, wraps it in a new N00 and returns the result of pm0.h on it.
 */
package com.google.android.gms.internal.ads;

public final class O00 implements Wl0 {
    @Override
    public final x1.d_2 b(Object obj) {
        String str = (String) obj;
        return pm0.h(new N00(str));
    }
}
