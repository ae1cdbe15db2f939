/*
 * Accepts an event with its transport context and reports completion through a CompletionSource.
 */
package app.transport;

import callback.CompletionSource;
import transport.TransportContext;
import transport.TransportEvent;

public interface EventSender {
    void dispatch(TransportEvent transportEvent, TransportContext transportContext, CompletionSource completionSource);
}
