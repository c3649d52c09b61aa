// Stand-in for Google Mobile Ads' interstitial (obfuscated f): a load succeeds at once with no network; a loaded ad can be shown (a.c()) and closed (close()), and its listener hears each step.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class f {
    /** The interstitial on screen, if any. */
    public static f shown;
    public final List<c> requests = new ArrayList<>();
    public final Ad a = new Ad();
    public String unitId;
    private a_2 listener;
    private boolean loaded;

    public f(final Context context) {
    }

    public void a(final String unitId) {
        this.unitId = unitId;
    }

    public void a(final a_2 listener) {
        this.listener = listener;
    }

    public void a(final c request) {
        requests.add(request);
        loaded = true;
        if (listener != null) listener.a();
    }

    public void close() {
        if (shown != this) return;
        shown = null;
        if (listener != null) listener.c();
    }

    public final class Ad {
        public boolean a() {
            return loaded;
        }

        public void c() {
            if (!loaded) return;
            loaded = false;
            shown = f.this;
            if (listener != null) listener.b();
        }
    }
}
