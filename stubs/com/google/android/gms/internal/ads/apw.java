// Stand-in for Google Mobile Ads' settings manager (obfuscated apw): one per process, with its lock a and its settings client b.
package com.google.android.gms.internal.ads;

public final class apw {
    public static final Object a = new Object();
    private static final apw INSTANCE = new apw();
    public anl b;

    public static apw a() {
        return INSTANCE;
    }
}
