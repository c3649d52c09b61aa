/*
 * Runs the common service call once the client is connected. It gets the client's service
 * interface and passes a StatusCallback tied to this operation, so the status code in the reply
 * completes the operation.
 */
package com.google.android.gms.common.internal.commonservice;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class GetServiceOperation extends FailedResultOperation {
    GetServiceOperation(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void doExecute(Api.AnyClient client) {
        ((CommonService)((CommonServiceClient)client).getService()).getService(new CommonApiImpl.StatusCallback(this));
    }
}
