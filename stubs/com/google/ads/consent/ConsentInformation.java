// Stand-in for Google's consent SDK ConsentInformation: per app, the test devices, the location answer, the ad providers and the update error it is told; an update answers from them at once, with no network.
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ConsentInformation {
    private static final Map<Context, ConsentInformation> ALL = new WeakHashMap<>();
    public final List<String> testDevices = new ArrayList<>();
    public final List<AdProvider> providers = new ArrayList<>();
    public final List<String[]> updates = new ArrayList<>();
    public boolean inEeaOrUnknown = true;
    public String error;

    public static synchronized ConsentInformation a(final Context context) {
        return ALL.computeIfAbsent(context.getApplicationContext(), c -> new ConsentInformation());
    }

    public void a(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        updates.add(publisherIds);
        if (error != null) {
            listener.a(error);
        } else {
            listener.a();
        }
    }

    public boolean d() {
        return inEeaOrUnknown;
    }

    public List<AdProvider> b() {
        return new ArrayList<>(providers);
    }
}
