// Stand-in for Google Play services' BaseProxy: the caller's side of a binder interface, sending parcels to the remote binder.
package com.google.android.gms.internal.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseProxy implements IInterface {
    protected final IBinder remote;

    // No interface token is written, as a stub may be built without a descriptor.
    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainParcel() {
        return Parcel.obtain();
    }

    // Sends data, recycles it and rethrows an exception that the other side wrote into the reply.
    protected final void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
