package com.google.android.gms.internal.ads;

import android.view.View;

/**
 * Listens for attach events on a view: each attach calls ol.n with the view, the stored Fi target
 * and 10. Detach does nothing.
 */
public final class ll implements View.OnAttachStateChangeListener {
    public final Fi r;
    public final ol s;

    public ll(ol owner, Fi target) {
        this.r = target;
        this.s = owner;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        s.n(view, r, 10);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
