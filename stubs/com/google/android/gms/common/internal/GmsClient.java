// Stand-in for Google Play services' GmsClient: binds to the Play services service of getStartServiceAction() and hands out its interface.
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public abstract class GmsClient implements Api.Client, ServiceConnection {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final int SERVICE_MISSING = 1;
    private final Context context;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    private IInterface service;

    /**
     * The looper, service id and client settings are ignored in this stub, unlike the Play
     * services GmsClient, which keeps them and delivers its callbacks through a handler on that
     * looper.
     */
    protected GmsClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    public abstract IInterface createServiceInterface(IBinder binder);

    // No lowest version of Play services is required.
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public void connect() {
        Intent intent = new Intent(getStartServiceAction()).setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            connectionFailedListener.onConnectionFailed(new Status(SERVICE_MISSING));
        }
    }

    public final IInterface getService() {
        return service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        service = createServiceInterface(binder);
        if (service == null) {
            connectionFailedListener.onConnectionFailed(new Status(SERVICE_MISSING));
        } else {
            connectionCallbacks.onConnected();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
