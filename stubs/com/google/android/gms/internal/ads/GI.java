// Stand-in for an ads SDK internal: a listener that takes a string.
package com.google.android.gms.internal.ads;

public interface GI {
    void C(String str);
}
