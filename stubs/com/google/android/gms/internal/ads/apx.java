// Stand-in for Google Mobile Ads' initialisation listener (obfuscated apx): holds the settings manager and context it was made for.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class apx {
    final apw a;
    final Context b;

    public apx(final apw manager, final Context context) {
        a = manager;
        b = context;
    }
}
