/*
 * Binder-backed callback stub that subclasses extend to receive a status code from the remote
 * service.
 */
package com.google.android.gms.common.internal.commonservice;

public class CommonCallbacksAdapter extends CommonCallbacks.Stub {
    // Ignores the result; subclasses handle it.
    @Override
    public void onResult(int statusCode) {
    }
}
