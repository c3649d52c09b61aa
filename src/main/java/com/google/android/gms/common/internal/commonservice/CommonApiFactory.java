/*
 * Client builder registered with the common Api. For each connection it creates a
 * CommonServiceClient from the given context, looper, settings and callbacks. The fourth argument
 * is not used.
 */
package com.google.android.gms.common.internal.commonservice;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class CommonApiFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        return new CommonServiceClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
