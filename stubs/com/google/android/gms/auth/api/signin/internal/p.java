// Stand-in for Google sign-in's account store (obfuscated p): per app, b() is the signed-in account (null when signed out).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class p {
    private static final Map<Context, p> ALL = new WeakHashMap<>();
    private String account;

    public static synchronized p a(final Context context) {
        return ALL.computeIfAbsent(context.getApplicationContext(), k -> new p());
    }

    public String b() {
        return account;
    }

    public void set(final String account) {
        this.account = account;
    }
}
