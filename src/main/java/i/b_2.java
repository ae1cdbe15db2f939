/*
 * a() returns a new empty Bundle; the getClass() call only makes a null y() result throw.
 */
package i;

import android.os.Bundle;

public final class b_2 implements C0.c_2.b_2 {
    public final d_2 a;

    public b_2(d_2 a) {
        this.a = a;
    }

    @Override
    public final Bundle a() {
        Bundle bundle = new Bundle();
        this.a.y().getClass();
        return bundle;
    }
}
