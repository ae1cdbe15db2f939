/*
 * Adapts one target object to three callback interfaces. Each method casts the target to the type
 * it needs, so an instance only works for the callback that matches what it was built with. One
 * path registers a listener on a holder, and the others cancel or resolve a Suspender.
 */
package app.support;

import android.util.Log;

import app.blitz2.ServerApi;

import puzzle.support.Suspender;

public final class CallbackAdapter implements w2.e_2, v2.d_2, N2.b_2 {
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void a(final N2.a_2 listener) {
        K2.c_2 holder = (K2.c_2) this.target;
        // Locks the holder so the check of its current delegate and the registration happen
        // together; while the delegate is an N2.c_2, the listener is also kept in holder.c.
        synchronized (holder) {
            if (holder.b instanceof N2.c_2) {
                holder.c.add(listener);
            }
            holder.b.a(listener);
        }
    }

    @Override
    public final void b(w2.d_2 event) {
        Suspender suspender = (Suspender) this.target;
        L4.k_2.e(suspender, "$loadSuspender");
        suspender.cancel();
    }

    @Override
    public final void f(v2.i_2 task) {
        Suspender suspender = (Suspender) this.target;
        L4.k_2.e(suspender, "$token_suspender");
        L4.k_2.e(task, "task");
        // A failed token fetch still resolves, with the string "no_token", so the waiter gets a
        // value either way.
        if (!task.n()) {
            Log.w(ServerApi.TAG, "Fetching FCM registration token failed", task.i());
            suspender.resolve("no_token");
            return;
        }
        suspender.resolve(task.j());
    }
}
