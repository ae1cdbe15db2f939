/*
 * Callback whose one method resolves the stored Suspender with Boolean.TRUE, signalling success to
 * whoever waits on it.
 */
package app.support;

import puzzle.support.Suspender;

public final class SuccessCallback implements w2.b_2.a_2 {

    public final Suspender completer;

    public SuccessCallback(final Suspender suspender) {
        this.completer = suspender;
    }

    @Override
    public final void a() {
        completer.resolve(Boolean.TRUE);
    }
}
