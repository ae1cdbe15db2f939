package com.google.android.gms.internal.ads;

import android.os.Handler;

/**
 * Holds a Handler, a CW callback and a mutable flag, c, that the constructor leaves false.
 */
public final class o00 {
    public boolean c;
    public final Handler a;
    public final CW b;

    public o00(Handler handler, CW callback) {
        this.a = handler;
        this.b = callback;
    }
}
