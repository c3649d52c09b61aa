// Stand-in for Play Games' loaded data (obfuscated b): a holds what was loaded.
package com.google.android.gms.games;

public final class b {
    public final Object a;

    public b(final Object a) {
        this.a = a;
    }
}
