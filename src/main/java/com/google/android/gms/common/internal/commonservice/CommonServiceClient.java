/*
 * Binder client for the common service. It supplies the intent action used to bind, the interface
 * descriptor the binder must carry, and the conversion from a raw IBinder into a CommonService.
 * The constant 39 given to the base constructor is passed through unchanged, and getMinApkVersion
 * only defers to the base implementation.
 */
package com.google.android.gms.common.internal.commonservice;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CommonServiceClient extends GmsClient {
    public CommonServiceClient(Context context, Looper looper, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 39, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.ICommonService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.service.START";
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        // Returns the object itself when the binder is local and a proxy otherwise; a null binder
        // gives null.
        return CommonService.Stub.asInterface(binder);
    }

    @Override
    public final int getMinApkVersion() {
        return super.getMinApkVersion();
    }
}
