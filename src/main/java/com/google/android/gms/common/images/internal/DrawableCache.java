/*
 * LRU cache of drawables keyed by a width and height pair. CacheKey gives keys value semantics, so
 * two keys built from the same dimensions find the same entry. equals and hashCode both depend
 * only on these two ints, which keeps them consistent as a map key requires.
 */
package com.google.android.gms.common.images.internal;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import java.util.Arrays;

public final class DrawableCache extends LruCache<DrawableCache.CacheKey, Drawable> {
    protected DrawableCache() {
        super(10);
    }

    public static final class CacheKey {
        public final int width;
        public final int height;

        @Override
        public final int hashCode() {
            return Arrays.hashCode(new Object[]{this.width, this.height});
        }

        public CacheKey(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public final boolean equals(Object other) {
            // Anything that is not a CacheKey, including null, returns false, because instanceof
            // is false for null.
            if(other instanceof DrawableCache.CacheKey) {
                if(this == other) {
                    return true;
                }

                DrawableCache.CacheKey cacheKey = (DrawableCache.CacheKey)other;
                if(cacheKey.width == this.width && cacheKey.height == this.height) {
                    return true;
                }
            }

            return false;
        }
    }
}
