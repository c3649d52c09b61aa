// Stand-in for Google Analytics' entry point (obfuscated a_2): per app, the trackers it made, the app opt-out, the dry-run flag c and the activity callbacks b.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class a_2 {
    private static final Map<Context, a_2> ALL = new WeakHashMap<>();
    public final List<a_3> b = new ArrayList<>();
    public final List<d> trackers = new ArrayList<>();
    public boolean c;
    public boolean optOut;

    public static synchronized a_2 a(final Context context) {
        return ALL.computeIfAbsent(context.getApplicationContext(), k -> new a_2());
    }

    public d a(final String trackingId) {
        final d tracker = new d(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void a(final boolean optOut) {
        this.optOut = optOut;
    }

    public interface a_3 {
        void a(Activity activity);

        void k_();
    }
}
