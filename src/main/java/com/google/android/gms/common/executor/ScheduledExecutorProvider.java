/*
 * Lazily creates one shared factory for scheduled executors, defaulting to a single-thread
 * implementation. The getter is synchronized, so concurrent first calls still create only one
 * factory.
 */
package com.google.android.gms.common.executor;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledExecutorProvider {
    private static Factory factory = null;

    public static synchronized Factory getFactory() {
        if (factory == null) {
            factory = new SingleThreadFactory();
        }

        return factory;
    }

    public interface Factory {
        ScheduledExecutorService create();
    }
}
