// Stand-in for Google Play services' BaseImplementation: an API call that runs on the client of its Api and completes with a result.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;

public final class BaseImplementation {
    public interface ResultHolder<R> {
        void setResult(R result);
    }

    public abstract static class ApiMethodImpl<R extends Result, A extends Api.AnyClient> implements PendingResult<R>, ResultHolder<R> {
        private static final int REMOTE_FAILED = 8;
        private final Api<?> api;
        private final CountDownLatch done = new CountDownLatch(1);
        private R result;

        protected ApiMethodImpl(Api<?> api, GoogleApiClient client) {
            this.api = api;
        }

        protected abstract void doExecute(A client) throws RemoteException;

        protected abstract R createFailedResult(Status status);

        public final Api<?> getApi() {
            return api;
        }

        @SuppressWarnings("unchecked")
        public final void run(Api.AnyClient client) {
            try {
                doExecute((A) client);
            } catch (RemoteException e) {
                fail(new Status(REMOTE_FAILED));
            }
        }

        public final void fail(Status status) {
            setResult(createFailedResult(status));
        }

        @Override
        public final void setResult(R result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public final R await() {
            // The real await refuses the main thread and answers an interrupt with an interrupted
            // status; this one blocks any thread and then returns whatever result is stored,
            // possibly null.
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result;
        }
    }
}
