/*
 * Interface of three void methods, each taking a name or text string.
 */
package com.google.android.gms.internal.ads;

import org.json.JSONObject;

public interface Il {
    void G0(String name, JSONObject json);

    void m(String text);

    void zzb(String name, String value);
}
