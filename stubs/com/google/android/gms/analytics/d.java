// Stand-in for Google Analytics' tracker (obfuscated d): keeps its fields and the hits it sends, none while the app is opted out.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class d {
    public boolean a;
    public final String trackingId;
    public final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();
    private final a_2 owner;

    d(final a_2 owner, final String trackingId) {
        this.owner = owner;
        this.trackingId = trackingId;
    }

    public void a(final String key, final String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void a(final Map<String, String> hit) {
        if (owner.optOut) return;
        final Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        hits.add(sent);
    }
}
