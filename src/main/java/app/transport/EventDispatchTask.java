/*
 * Runs on the dispatcher's executor to route one event. It finds the backend named by the event,
 * lets that backend decorate the transport context, and schedules a TokenRefreshTask that persists
 * the event with the decorated context. The CompletionSource receives null on success, or the
 * failure.
 */
package app.transport;

import backends.TransportBackend;
import callback.CompletionSource;
import transport.TransportContext;
import transport.TransportEvent;

import java.util.logging.Logger;

public final class EventDispatchTask implements Runnable {
    public final EventDispatcher dispatcher;
    public final CompletionSource callback;
    public final TransportEvent event;
    public final TransportContext transportContext;

    public EventDispatchTask(EventDispatcher dispatcher, TransportEvent event, CompletionSource callback, TransportContext transportContext) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.callback = callback;
        this.transportContext = transportContext;
    }

    @Override
    public final void run() {
        String backendName = this.event.backendName;
        CompletionSource callback = this.callback;
        TransportContext context = this.transportContext;
        EventDispatcher dispatcher = this.dispatcher;
        dispatcher.getClass();
        Logger logger = EventDispatcher.LOG;
        try {
            TransportBackend backend = dispatcher.registry.get(backendName);
            // An unknown backend name is reported as an IllegalArgumentException, and no job is
            // scheduled.
            if (backend == null) {
                String message = "Transport backend '" + backendName + "' is not registered";
                logger.warning(message);
                callback.onComplete(new IllegalArgumentException(message));
            } else {
                TransportContext newContext = backend.decorate(context);
                dispatcher.scheduler.runJob(new TokenRefreshTask(dispatcher, this.event, newContext));
                callback.onComplete(null);
            }
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onComplete(e);
        }
    }
}
