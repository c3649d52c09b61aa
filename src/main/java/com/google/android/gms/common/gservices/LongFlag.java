// GservicesFlag holding a Long value.
package com.google.android.gms.common.gservices;

final class LongFlag extends GservicesFlag<Long> {
    LongFlag(String key, Long defaultValue) {
        super(key, defaultValue);
    }
}
