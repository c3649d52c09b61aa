// Stand-in for Google Play services' API client base (obfuscated e): h is the signed-in account the calls act for.
package com.google.android.gms.common.api;

public class e {
    public final String h;

    protected e(final String account) {
        h = account;
    }
}
