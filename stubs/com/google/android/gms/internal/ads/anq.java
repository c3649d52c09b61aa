// Stand-in for Google Mobile Ads' settings-client call (obfuscated anq): the client to use and the context it is for.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class anq {
    final anl a;
    final Context b;

    public anq(final anl client, final Context context) {
        a = client;
        b = context;
    }
}
