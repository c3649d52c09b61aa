// Stand-in for Google Mobile Ads' ad size (obfuscated d): d.g is the size the banner asks for.
package com.google.android.gms.ads;

public final class d {
    public static final d g = new d();
}
