/*
 * Typed flag that holds a string key and a default value. Static factory methods pick a concrete
 * subclass for each value type: float, integer, long, string or boolean. State shared by the whole
 * class sits in static fields, which the static initializer sets once. Each instance keeps its key
 * and default as final fields, plus its own cached value slot that starts as null.
 */
package com.google.android.gms.common.gservices;

public abstract class GservicesFlag<T> {
    private static final Object lock;
    private static Provider provider;
    private static int sequence;
    private static String readPermission;
    protected final String key;
    protected final T defaultValue;
    private T cachedValue;

    static {
        lock = new Object();
        provider = null;
        sequence = 0;
        readPermission = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    }

    protected GservicesFlag(String key, T defaultValue) {
        cachedValue = null;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static GservicesFlag<Float> ofFloat(String key, Float defaultValue) {
        return new FloatFlag(key, defaultValue);
    }

    public static GservicesFlag<Integer> ofInteger(String key, Integer defaultValue) {
        return new IntegerFlag(key, defaultValue);
    }

    public static GservicesFlag<Long> ofLong(String key, Long defaultValue) {
        return new LongFlag(key, defaultValue);
    }

    public static GservicesFlag<String> ofString(String key, String defaultValue) {
        return new StringFlag(key, defaultValue);
    }

    /**
     * Takes a primitive boolean, so the default is autoboxed and can never be null, unlike the
     * defaults of the other factories.
     */
    public static GservicesFlag<Boolean> ofBoolean(String key, boolean defaultValue) {
        return new BooleanFlag(key, defaultValue);
    }

    interface Provider {
    }
}
