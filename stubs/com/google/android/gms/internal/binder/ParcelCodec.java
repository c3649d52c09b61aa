// Stand-in for Google Play services' ParcelCodec: writes a binder interface into a parcel.
package com.google.android.gms.internal.binder;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelCodec {
    public static void writeInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
