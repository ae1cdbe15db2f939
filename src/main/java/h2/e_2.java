/*
 * Remote interface of three methods, each of which can fail with RemoteException across binder.
 */
package h2;

import android.os.IInterface;
import android.os.RemoteException;

public interface e_2 extends IInterface {
    String b() throws RemoteException;

    boolean f() throws RemoteException;

    boolean a() throws RemoteException;
}
