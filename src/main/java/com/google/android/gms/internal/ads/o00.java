/*
 * Interface with a no-argument boolean check and a boolean method taking four arguments.
 */
package com.google.android.gms.internal.ads;

import u0.D1_2;

public interface o00 {
    boolean zza();

    boolean a(D1_2 info, String str, m00 handler, n00 callback);
}
