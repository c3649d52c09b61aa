// Stand-in for Play Games' achievement buffer (obfuscated a_2): the loaded achievements, released by b().
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class a_2 implements Iterable<Achievement> {
    private final List<Achievement> items;
    public boolean released;

    public a_2(final List<Achievement> items) {
        this.items = items;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return items.iterator();
    }

    public void b() {
        released = true;
    }
}
