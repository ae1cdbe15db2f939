/*
 * Holds a listener and a result holder, and passes a fixed listener interface descriptor string to
 * the rI constructor.
 */
package com.google.android.gms.internal.ads;

public final class II extends rI {
    public final JI s;
    public final A1.B_2 r;

    public II(JI listener, A1.B_2 resultHolder) {
        super("com.google.android.play.core.lmd.protocol.ILmdOverlayServiceListener");
        this.s = listener;
        this.r = resultHolder;
    }
}
