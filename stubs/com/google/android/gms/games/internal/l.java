// Stand-in for Play Games' task helper (obfuscated l): a(load, converter) gives the converted result to the success listeners added with a(listener).
package com.google.android.gms.games.internal;

import java.util.function.Function;

public final class l {
    private final Object result;

    private l(final Object result) {
        this.result = result;
    }

    public static <R> l a(final R load, final Function<R, ?> converter) {
        return new l(converter.apply(load));
    }

    public l a(final com.google.android.gms.c.c listener) {
        listener.a(result);
        return this;
    }
}
