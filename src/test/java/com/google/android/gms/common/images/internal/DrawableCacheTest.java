/*
 * Tests that DrawableCache.CacheKey is equal, with an equal hash, only when both constructor
 * values match. It also tests that the cache returns a stored drawable for any equal key and null
 * for a key it lacks.
 */
package com.google.android.gms.common.images.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.common.images.internal.DrawableCache.CacheKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {
    @Test
    public void cacheFindsADrawableByKeysEqualInWidthAndHeight() {
        CacheKey key = new CacheKey(3, 4);
        assertEquals(key, new CacheKey(3, 4));
        assertEquals(key.hashCode(), new CacheKey(3, 4).hashCode());
        // The swapped pair differs, so the key depends on order: (3, 4) and (4, 3) are distinct.
        assertNotEquals(key, new CacheKey(4, 3));
        assertNotEquals(key, new CacheKey(3, 5));

        DrawableCache cache = new DrawableCache();
        Drawable drawable = new ColorDrawable(Color.RED);
        cache.put(key, drawable);
        // A new but equal key finds the entry, so lookup depends on equals and hashCode rather
        // than on object identity.
        assertSame(drawable, cache.get(new CacheKey(3, 4)));
        // A lookup that finds nothing returns null rather than throwing.
        assertNull(cache.get(new CacheKey(4, 3)));
    }
}
