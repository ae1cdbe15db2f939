/*
 * Calls a remote advertising-ID service over binder. Each method writes the service's interface
 * token, sends the parcel through B with a fixed transaction code (1, 2 or 6), reads one value
 * from the reply and recycles the reply.
 */
package h2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class c_2 extends a_2 implements e_2 {
    @Override
    public final boolean a() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        int i = b_2.a;
        // One int argument of 1 follows the token.
        obtain.writeInt(1);
        Parcel transact = B(obtain, 2);
        // Any nonzero int in the reply reads as true.
        boolean z = transact.readInt() != 0;
        transact.recycle();
        return z;
    }

    @Override
    public final String b() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel transact = B(obtain, 1);
        // The string is returned as read, so it can be null.
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean f() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        Parcel transact = B(obtain, 6);
        int i = b_2.a;
        boolean z = transact.readInt() != 0;
        transact.recycle();
        return z;
    }

    public c_2(IBinder iBinder) {
        super(iBinder);
    }
}
