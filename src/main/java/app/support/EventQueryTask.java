/*
 * Two callbacks for an event store. apply runs with an open database: it reads up to the
 * configured limit of events for one transport context, fills any spare room from the same context
 * at the other priorities, then reads event_metadata rows for those ids and rebuilds each event
 * that has metadata. b passes the filter iterable to a method on the store's c field and returns
 * null.
 */
package app.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

public final class EventQueryTask implements p1.b_2.a_2, o1.l_2.a_2 {
    public final Object store;
    public final Object filter;

    public EventQueryTask(final Object obj, final Object obj2) {
        this.store = obj;
        this.filter = obj2;
    }

    // Loads events for the context, topping up with the other priorities, then attaches their metadata.
    @Override
    public final Object apply(Object obj) {
        SQLiteDatabase database = (SQLiteDatabase) obj;
        o1.l_2 eventStore = (o1.l_2) this.store;
        o1.e_2 config = eventStore.u;
        int limit = config.c();
        h1.j transportContext = (h1.j) this.filter;
        ArrayList events = eventStore.x(database, transportContext, limit);
        // Priorities are tried in enum order, skipping the context's own, and the room left is
        // recomputed each time. Example: a limit of 10 with 7 events already loaded leaves 3 for
        // the next priority, and once the list reaches 10 the loop stops.
        for (e1.e_2 priority : e1.e_2.values()) {
            if (priority != transportContext.c) {
                int remaining = config.c() - events.size();
                if (remaining <= 0) {
                    break;
                }
                events.addAll(eventStore.x(database, transportContext.d(priority), remaining));
            }
        }
        HashMap metadata = new HashMap<>();
        // Event ids are numbers, so they are joined straight into the IN clause; ids 4 and 9 give
        // "event_id IN (4,9)".
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            selection.append(((o1.g_2) events.get(i)).b());
            if (i < events.size() - 1) {
                selection.append(',');
            }
        }
        StringBuilder closedSelection = selection.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, closedSelection.toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Groups metadata rows by event id into a set of name/value pairs; the finally
                // block closes the cursor even if reading throws.
                Set entries = (Set) metadata.get(eventId);
                if (entries == null) {
                    entries = new HashSet<>();
                    metadata.put(eventId, entries);
                }
                entries.add(new o1.l_2.b_2(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            o1.g_2 event = (o1.g_2) iterator.next();
            // Events with no metadata rows stay as loaded. For the others, the payload is copied
            // into a builder, every name/value pair is added, and the list slot is replaced in
            // place through the iterator, so the order is kept.
            if (!metadata.containsKey(event.b())) {
                continue;
            }
            h1.h_2.a_2 builder = event.a().m();
            for (o1.l_2.b_2 entry : (Set<o1.l_2.b_2>) metadata.get(event.b())) {
                builder.a(entry.a, entry.b);
            }
            long eventId = event.b();
            h1.s_2 context = event.c();
            h1.h_2 withMetadata = builder.b();
            iterator.set(new o1.b_2(eventId, context, withMetadata));
        }
        return events;
    }

    @Override
    public final Object b() {
        ((n1.l_2) this.store).c.f((Iterable) this.filter);
        return null;
    }
}
