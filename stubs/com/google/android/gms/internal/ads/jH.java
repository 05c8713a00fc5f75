// Stand-in for an ads SDK internal: a callback that is handed one object.
package com.google.android.gms.internal.ads;

public interface jH {
    void b(Object obj);
}
