// GservicesFlag holding a String value.
package com.google.android.gms.common.gservices;

final class StringFlag extends GservicesFlag<String> {
    StringFlag(String key, String defaultValue) {
        super(key, defaultValue);
    }
}
