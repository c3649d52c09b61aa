/*
 * Default executor factory. Every create call returns a new scheduled executor with a single
 * worker thread, so tasks submitted to one executor run one at a time.
 */
package com.google.android.gms.common.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class SingleThreadFactory implements ScheduledExecutorProvider.Factory {
    @Override
    public final ScheduledExecutorService create() {
        return Executors.newSingleThreadScheduledExecutor();
    }
}
