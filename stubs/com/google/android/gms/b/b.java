// Stand-in for Google Play services' object wrapper (obfuscated b.b): a(o) wraps o for a remote call.
package com.google.android.gms.b;

public final class b {
    public final Object a;

    private b(final Object a) {
        this.a = a;
    }

    public static b a(final Object o) {
        return new b(o);
    }
}
