// Stand-in for Google Play services' TaggedLogger: a logger for one tag; the project only creates it.
package com.google.android.gms.common.internal;

public final class TaggedLogger {
    public TaggedLogger(String tag) {
    }
}
