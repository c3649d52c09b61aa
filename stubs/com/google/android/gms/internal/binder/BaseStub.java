// Stand-in for Google Play services' BaseStub: the Binder of one interface, handing each transaction to dispatchTransaction.
package com.google.android.gms.internal.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseStub extends Binder implements IInterface {
    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // Returns false for the codes it does not handle.
    protected abstract boolean dispatchTransaction(int code, Parcel in, Parcel out) throws RemoteException;

    // A call's parcel must start with this interface's token; the system's own codes go to Binder.
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return dispatchTransaction(code, data, reply) || super.onTransact(code, data, reply, flags);
    }
}
