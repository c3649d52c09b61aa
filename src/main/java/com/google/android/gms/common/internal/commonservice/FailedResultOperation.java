/*
 * Operation base whose failure result is the given Status itself. This works because Status
 * implements Result, so no separate failure type is needed.
 */
package com.google.android.gms.common.internal.commonservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class FailedResultOperation extends CommonApiOperation {
    public FailedResultOperation(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }
}
