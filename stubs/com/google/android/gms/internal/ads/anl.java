// Stand-in for Google Mobile Ads' settings client (obfuscated anl): keeps whether it was initialised, the application id and the listener it was given.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

public final class anl {
    public boolean initialized;
    public String appId;
    public com.google.android.gms.b.b listener;

    public static anl a(final Context context, final boolean remote, final anq call) {
        return call.a;
    }

    public void a() throws RemoteException {
        initialized = true;
    }

    public void a(final String appId, final com.google.android.gms.b.b listener) throws RemoteException {
        this.appId = appId;
        this.listener = listener;
    }
}
