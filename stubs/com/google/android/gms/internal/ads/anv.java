// Stand-in for Google Mobile Ads' client registry (obfuscated anv): b() gives the process's settings client.
package com.google.android.gms.internal.ads;

public final class anv {
    private static final anl CLIENT = new anl();

    public static anl b() {
        return CLIENT;
    }
}
