// Stand-in for Google Mobile Ads' banner AdView: a plain View that keeps its size, unit id, the requests it loads and whether it is paused or destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AdView extends View {
    public final List<c> loaded = new ArrayList<>();
    public d size;
    public String unitId;
    public boolean paused;
    public boolean destroyed;

    public AdView(final Context context) {
        super(context);
    }

    public void setAdSize(final d size) {
        this.size = size;
    }

    public void setAdUnitId(final String unitId) {
        this.unitId = unitId;
    }

    public void a(final c request) {
        loaded.add(request);
    }

    public void a() {
        paused = false;
    }

    public void b() {
        paused = true;
    }

    public void c() {
        destroyed = true;
    }
}
