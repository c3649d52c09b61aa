// Stand-in for Google Mobile Ads' logger (obfuscated mb): c() logs an error.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class mb {
    public static void c(final String message, final Throwable error) {
        Log.e("Ads", message, error);
    }
}
