/*
 * Entry point for sending transport events: dispatch returns at once after handing an
 * EventDispatchTask to the executor, which does the backend lookup and scheduling. The task reads
 * registry and scheduler, and the TokenRefreshTask it schedules reads store and storage.
 */
package app.transport;

import backends.BackendRegistry;
import callback.CompletionSource;
import persistence.EventDatabase;
import runtime.RuntimeScheduler;
import store.EventStore;
import transport.TransportContext;
import transport.TransportEvent;
import transport.TransportLogger;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class EventDispatcher implements EventSender {
    /**
     * Named after TransportLogger's class; EventDispatchTask writes its warnings here.
     */
    public static final Logger LOG = Logger.getLogger(TransportLogger.class.getName());
    public final Executor executor;
    public final BackendRegistry registry;
    public final EventDatabase storage;
    public final EventStore store;
    public final RuntimeScheduler scheduler;

    public EventDispatcher(Executor executor, BackendRegistry registry, EventDatabase storage, EventStore store, RuntimeScheduler scheduler) {
        this.executor = executor;
        this.registry = registry;
        this.storage = storage;
        this.store = store;
        this.scheduler = scheduler;
    }

    @Override
    public final void dispatch(TransportEvent event, TransportContext transportContext, CompletionSource completionSource) {
        EventDispatchTask task = new EventDispatchTask(this, event, completionSource, transportContext);
        this.executor.execute(task);
    }
}
