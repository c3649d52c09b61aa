// Stand-in for Google Mobile Ads' ad request (obfuscated c) and its builder c.a_2: the test devices and network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class c {
    public final List<String> testDevices;
    public final Map<Class<?>, Bundle> extras;

    c(final a_2 builder) {
        testDevices = new ArrayList<>(builder.testDevices);
        extras = new HashMap<>(builder.extras);
    }

    public static final class a_2 {
        final List<String> testDevices = new ArrayList<>();
        final Map<Class<?>, Bundle> extras = new HashMap<>();

        public a_2 a(final String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public a_2 a(final Class<?> adapter, final Bundle networkExtras) {
            extras.put(adapter, networkExtras);
            return this;
        }

        public c a() {
            return new c(this);
        }
    }
}
