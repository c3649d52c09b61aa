// Stand-in for Google Mobile Ads' ad listener (obfuscated a_2): a() loaded, a(code) failed, b() opened, c() closed, d() left the app.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(final int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
