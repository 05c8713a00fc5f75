// Stand-in for an ads SDK internal: the handler type in o00's signature.
package com.google.android.gms.internal.ads;

public interface m00 {
}
