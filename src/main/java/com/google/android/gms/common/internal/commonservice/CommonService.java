/*
 * Binder interface for the common service, which takes one callback and replies through it later.
 * Proxy sends a transaction that carries the callback's binder. On the receiving side, Stub
 * rebuilds a CommonCallbacks from that binder before calling getService. asInterface turns a raw
 * binder into either the local object or a Proxy.
 */
package com.google.android.gms.common.internal.commonservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.binder.BaseProxy;
import com.google.android.gms.internal.binder.BaseStub;
import com.google.android.gms.internal.binder.ParcelCodec;

public interface CommonService extends IInterface {
    void getService(CommonCallbacks callback);

    public abstract static class Stub extends BaseStub implements CommonService {

        protected Stub() {
            super("com.google.android.gms.common.internal.service.ICommonService");
        }

        @Override
        public final boolean dispatchTransaction(int code, Parcel in, Parcel out) {
            switch(code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    // The callback arrives as a binder; a null one is passed on as null rather
                    // than rejected.
                    IBinder binder = in.readStrongBinder();
                    CommonCallbacks callbacks;
                    if(binder == null) {
                        callbacks = null;
                    } else {
                        // A caller in the same process gets its own callback object back;
                        // otherwise calls go through a CommonCallbacks proxy.
                        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonCallbacks");
                        if(iInterface instanceof CommonCallbacks) {
                            callbacks = (CommonCallbacks)iInterface;
                        } else {
                            callbacks = new CommonCallbacks.Stub.Proxy(binder);
                        }
                    }

                    this.getService(callbacks);
                    // Nothing is written to out, which matches Proxy passing no reply parcel.
                    return true;
                default:
                    return false;
            }
        }

        public static CommonService asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                // The local lookup avoids marshalling when the service and the client share a
                // process.
                IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
                return iInterface instanceof CommonService ? (CommonService)iInterface : new Proxy(binder);
            }
        }

        public static final class Proxy extends BaseProxy implements CommonService {
            @Override
            public final void getService(CommonCallbacks callback) {
                try {
                    Parcel data = this.obtainParcel();
                    ParcelCodec.writeInterface(data, callback);
                    try {
                        // Passes no reply parcel, so nothing is read back after the call.
                        remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        // Recycled in finally, so the parcel is released even when transact
                        // throws.
                        data.recycle();
                    }
                } catch (Throwable throwable) {
                    // Any Throwable, including RemoteException, is rethrown unchanged, even though
                    // getService declares no checked exceptions.
                    throw sneakyThrow(throwable);
                }
            }

            Proxy(IBinder binder) {
                super(binder, "com.google.android.gms.common.internal.service.ICommonService");
            }

            // Rethrows checked exceptions such as RemoteException without declaring them.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
