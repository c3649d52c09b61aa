// Stand-in for Google Analytics' hit builders (obfuscated b): b.c builds a screen view, b.a_2 an event, each from the fields set on it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class b {
    private final Map<String, String> fields = new HashMap<>();

    b(final String type) {
        fields.put("&t", type);
    }

    public b a(final String key, final String value) {
        fields.put(key, value);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(fields);
    }

    public static final class c extends b {
        public c() {
            super("screenview");
        }
    }

    public static final class a_2 extends b {
        public a_2() {
            super("event");
        }
    }
}
