// Stand-in for an ads SDK internal: a function from an input to a future.
package com.google.android.gms.internal.ads;

public interface Wl0 {
    x1.d_2 b(Object obj);
}
