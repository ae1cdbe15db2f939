/*
 * Builds an EventDispatcher from five injected providers. Each get call asks every provider once,
 * in constructor order, and returns a new EventDispatcher. Whether the parts are shared between
 * calls depends on what the providers return.
 */
package app.transport;

import com.google.android.gms.internal.ads.Gt;

import backends.BackendRegistry;
import factory.ComponentFactory;
import inject.Provider;
import persistence.EventDatabase;
import runtime.RuntimeScheduler;
import store.EventStore;

import java.util.concurrent.Executor;

public final class EventDispatcherProvider implements ComponentFactory {
    public final Provider<Executor> executorProvider;
    public final Provider<BackendRegistry> registryProvider;
    public final Gt storageProvider;
    public final Provider<EventStore> storeProvider;
    public final Provider<RuntimeScheduler> schedulerProvider;

    public EventDispatcherProvider(Provider executorProvider, Provider registryProvider, Gt storageProvider, Provider storeProvider, Provider schedulerProvider) {
        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.storageProvider = storageProvider;
        this.storeProvider = storeProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public final Object get() {
        Executor executor = this.executorProvider.get();
        BackendRegistry backendRegistry = this.registryProvider.get();
        // This provider is not typed, so its result is cast here; anything other than an
        // EventDatabase throws ClassCastException.
        EventDatabase eventDatabase = (EventDatabase) this.storageProvider.get();
        EventStore eventStore = this.storeProvider.get();
        RuntimeScheduler runtimeScheduler = this.schedulerProvider.get();
        return new EventDispatcher(executor, backendRegistry, eventDatabase, eventStore, runtimeScheduler);
    }
}
