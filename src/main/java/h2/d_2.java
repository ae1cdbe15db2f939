/*
 * Abstract binder base that combines Binder with the e_2 remote interface.
 */
package h2;

import android.os.Binder;
import android.os.IInterface;

public abstract class d_2 extends Binder implements e_2, IInterface {
    public static final int r = 0;
}
