/*
 * Serves two unrelated callbacks through three Object fields whose meaning depends on the path
 * taken. As a scheduler job, execute treats them as an EventDispatcher, a TransportEvent and a
 * decorated TransportContext, then persists and schedules the event. As a continuation,
 * handleToken treats them as a FirebaseMessaging instance, a scope string and a cached entry. It
 * saves the new token and, for the default app, broadcasts it unless the token equals the cached
 * entry. An instance built for one path throws ClassCastException on the other.
 */
package app.transport;

import broadcast.IntentBroadcaster;
import core.FirebaseApp;
import runtime.RuntimeScheduler;
import store.EventStore;
import tasks.Continuation;
import tasks.Task;
import tasks.Tasks;
import transport.TransportContext;
import transport.TransportEvent;
import util.Logger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.a_2;

public final class TokenRefreshTask implements RuntimeScheduler.Job, Continuation {
    public final Object dispatcher;
    public final Object event;
    public final Object result;

    public TokenRefreshTask(Object dispatcher, Object event, Object result) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.result = result;
    }

    @Override
    public Object execute() {
        EventDispatcher dispatcher = (EventDispatcher) this.dispatcher;
        EventStore store = dispatcher.store;
        TransportEvent event = (TransportEvent) this.event;
        // The event is stored with its decorated context before it is scheduled.
        store.persist(event, (TransportContext) this.result);
        dispatcher.storage.schedule(event, 1);
        return null;
    }

    @Override
    public Task handleToken(Object value) {
        String appKey;
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.dispatcher;
        String scope = (String) this.event;
        a_2.a_3 cachedToken = (a_2.a_3) this.result;
        String token = (String) value;
        a_2 tokenStore = FirebaseMessaging.c(firebaseMessaging.c);
        FirebaseApp firebaseApp = firebaseMessaging.a;
        firebaseApp.ensureValid();
        // Non-default apps use their persistence key as the prefix of the stored key.
        if ("[DEFAULT]".equals(firebaseApp.name)) {
            appKey = "";
        } else {
            appKey = firebaseApp.persistenceKey();
        }
        String metadata = firebaseMessaging.j.a();
        // The write happens under the lock on this object and uses commit rather than apply, so
        // the entry is stored before the method goes on. If serialization returns null, nothing is
        // saved.
        synchronized (tokenStore) {
            String serialized = a_2.a_3.a(token, metadata, System.currentTimeMillis());
            if (serialized != null) {
                SharedPreferences.Editor edit = tokenStore.a.edit();
                // For scope S in a non-default app with key K, the key is K|T|S|*.
                edit.putString(appKey + "|T|" + scope + "|*", serialized);
                edit.commit();
            }
        }
        // When the cached entry's a equals the new token, the method returns before any NEW_TOKEN
        // broadcast; a token that differs is broadcast only for the default app.
        if (cachedToken != null) {
            String previousToken = cachedToken.a;
            if (token.equals(previousToken)) {
                return Tasks.forResult(token);
            }
        }
        FirebaseApp currentApp = firebaseMessaging.a;
        currentApp.ensureValid();
        if ("[DEFAULT]".equals(currentApp.name)) {
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                StringBuilder builder = new StringBuilder("Invoking onNewToken for app: ");
                currentApp.ensureValid();
                Logger.appendAndLog(builder, currentApp.name, "FirebaseMessaging");
            }
            Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
            intent.putExtra("token", token);
            new IntentBroadcaster(firebaseMessaging.c).send(intent);
        }
        return Tasks.forResult(token);
    }
}
