// Stand-in for Google Play services' PendingResult: the result of a call that may still be running.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    // Blocks until the call has its result.
    R await();
}
