// GservicesFlag holding a Boolean value.
package com.google.android.gms.common.gservices;

final class BooleanFlag extends GservicesFlag<Boolean> {
    BooleanFlag(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }
}
