// Stand-in for Google Play services' common service: the binder that Play services binds for CommonServiceClient's start action; it answers each callback with its status code.
package com.google.android.gms.common.internal.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.commonservice.CommonCallbacks;
import com.google.android.gms.common.internal.commonservice.CommonService;

public final class PlayCommonService extends CommonService.Stub {
    private final int statusCode;

    public PlayCommonService(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void getService(CommonCallbacks callback) {
        try {
            callback.onResult(statusCode);
        } catch (RemoteException e) {
            // The caller is gone: there is nobody left to answer.
        }
    }
}
