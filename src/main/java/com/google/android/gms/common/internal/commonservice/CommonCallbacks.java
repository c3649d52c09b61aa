/*
 * Binder interface through which the service reports one integer status. Stub receives
 * transactions and sends code 1 to onResult. Proxy writes the status into a parcel and sends it
 * with the same code. Both sides must therefore agree on code 1 and on the descriptor string.
 */
package com.google.android.gms.common.internal.commonservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.BaseProxy;
import com.google.android.gms.internal.binder.BaseStub;

public interface CommonCallbacks extends IInterface {
    void onResult(int statusCode) throws RemoteException;

    public abstract static class Stub extends BaseStub implements CommonCallbacks {
        public static final class Proxy extends BaseProxy implements CommonCallbacks {
            Proxy(IBinder binder) {
                super(binder, "com.google.android.gms.common.internal.service.ICommonCallbacks");
            }

            @Override
            public final void onResult(int statusCode) throws RemoteException {
                Parcel data = this.obtainParcel();
                data.writeInt(statusCode);
                this.transact(IBinder.FIRST_CALL_TRANSACTION, data);
            }
        }

        public Stub() {
            super("com.google.android.gms.common.internal.service.ICommonCallbacks");
        }

        @Override
        public final boolean dispatchTransaction(int code, Parcel in, Parcel out) throws RemoteException {
            switch(code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    // Reads exactly the one int that Proxy wrote. Unknown codes return false and
                    // are not handled here.
                    this.onResult(in.readInt());
                    out.writeNoException();
                    return true;
                default:
                    return false;
            }
        }
    }
}
