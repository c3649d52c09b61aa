// GservicesFlag holding a Integer value.
package com.google.android.gms.common.gservices;

final class IntegerFlag extends GservicesFlag<Integer> {
    IntegerFlag(String key, Integer defaultValue) {
        super(key, defaultValue);
    }
}
