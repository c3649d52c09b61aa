// GservicesFlag holding a Float value.
package com.google.android.gms.common.gservices;

final class FloatFlag extends GservicesFlag<Float> {
    FloatFlag(String key, Float defaultValue) {
        super(key, defaultValue);
    }
}
