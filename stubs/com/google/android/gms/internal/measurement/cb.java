// Stand-in for Google Analytics' measurement utility (obfuscated cb): a() gives the value that turns a boolean field on.
package com.google.android.gms.internal.measurement;

public final class cb {
    public static String a() {
        return "1";
    }
}
