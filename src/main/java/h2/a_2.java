/*
 * Client-side binder wrapper: B sends a request parcel as a synchronous transaction with the given
 * code and returns the reply, which the caller must recycle.
 */
package h2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    public final IBinder r;

    public a_2(IBinder iBinder) {
        this.r = iBinder;
    }

    public final Parcel B(Parcel parcel, int i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.r.transact(i, parcel, obtain, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            // The request parcel is recycled here in every case, so callers must not reuse it.
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.r;
    }
}
