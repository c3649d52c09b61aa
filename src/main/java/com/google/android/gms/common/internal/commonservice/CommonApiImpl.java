/*
 * Makes the common service call through a GoogleApiClient and turns the service's integer reply
 * into a Status. callService queues a GetServiceOperation. When the remote side answers,
 * StatusCallback wraps the code in a Status and passes it to the result holder, which is the
 * operation itself.
 */
package com.google.android.gms.common.internal.commonservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

public final class CommonApiImpl implements CommonApi {
    @Override
    public final PendingResult<Status> callService(GoogleApiClient client) {
        return client.execute(new GetServiceOperation(client));
    }

    static final class StatusCallback extends CommonCallbacksAdapter {
        private final BaseImplementation.ResultHolder<Status> completer;

        public StatusCallback(BaseImplementation.ResultHolder<Status> completer) {
            this.completer = completer;
        }

        @Override
        public final void onResult(int statusCode) {
            // Any integer is accepted as is; the Status simply carries the code the service sent.
            this.completer.setResult(new Status(statusCode));
        }
    }
}
