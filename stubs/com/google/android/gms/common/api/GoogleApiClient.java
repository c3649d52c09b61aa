// Stand-in for Google Play services' GoogleApiClient: builds and connects the client of each Api once, then runs the operations given to execute on it.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The real GoogleApiClient is abstract and made through its Builder; this one is a concrete class
 * built straight from a Context.
 */
public class GoogleApiClient {
    private final Context context;
    private final Map<Api.ClientKey<?>, Connection> connections = new HashMap<>();

    public GoogleApiClient(Context context) {
        this.context = context;
    }

    public synchronized <T extends BaseImplementation.ApiMethodImpl<?, ?>> T execute(T operation) {
        Api<?> api = operation.getApi();
        Connection connection = connections.get(api.clientKey);
        if (connection == null) {
            connection = new Connection(api.clientKey);
            connections.put(api.clientKey, connection);
            connection.waiting.add(operation);
            connection.client = api.clientBuilder.buildClient(context, context.getMainLooper(), new ClientSettings(), null, connection, connection);
            connection.client.connect();
        } else if (connection.connected) {
            operation.run(connection.client);
        } else {
            connection.waiting.add(operation);
        }
        return operation;
    }

    /**
     * The real interface also declares onConnectionSuspended(int), which this stub leaves out.
     */
    public interface ConnectionCallbacks {
        void onConnected();
    }

    public interface OnConnectionFailedListener {
        /**
         * The real listener receives a ConnectionResult, not a Status.
         */
        void onConnectionFailed(Status status);
    }

    private final class Connection implements ConnectionCallbacks, OnConnectionFailedListener {
        private final Api.ClientKey<?> key;
        private final List<BaseImplementation.ApiMethodImpl<?, ?>> waiting = new ArrayList<>();
        private Api.Client client;
        private boolean connected;

        Connection(Api.ClientKey<?> key) {
            this.key = key;
        }

        @Override
        public void onConnected() {
            synchronized (GoogleApiClient.this) {
                connected = true;
                for (BaseImplementation.ApiMethodImpl<?, ?> operation : waiting) {
                    operation.run(client);
                }
                waiting.clear();
            }
        }

        @Override
        public void onConnectionFailed(Status status) {
            synchronized (GoogleApiClient.this) {
                connections.remove(key);
                for (BaseImplementation.ApiMethodImpl<?, ?> operation : waiting) {
                    operation.fail(status);
                }
                waiting.clear();
            }
        }
    }
}
