/*
 * Combines small static int and string helpers with two interface methods. The first is a JSON
 * object parser that builds a LibraryBuildInfo from arch, libraryName and buildId. The second is a
 * database function that lists the transport contexts that have events. parse reads the whole
 * object and skips unknown keys, then returns the record or throws an error that names every
 * missing field.
 */
package storage.json;

import helpers.MathUtils;
import crash.LibraryBuildInfo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import java.io.IOException;
import java.util.List;

import eventstore.EventStore;
import parsers.ContextRowsReader;
import parsers.ReportJsonParser;

public final class LibraryInfoReader implements ReportJsonParser.ObjectParser, EventStore.Function {
    public static int hashCombine(int offset, int factor, String field) {
        // Adds offset to the field's hash before multiplying, and overflow wraps silently; e.g.
        // offset 0 with factor 31 gives 31 times the hash.
        return (field.hashCode() + offset) * factor;
    }

    public static int requireInRange(int value) {
        if (value == 1) {
            return 1;
        }
        if (value == 2) {
            return 2;
        }
        if (value == 3) {
            return 3;
        }
        if (value == 4) {
            return 4;
        }
        // Values 1 to 4 are returned unchanged, and any other value throws a NullPointerException
        // through throw null.
        throw null;
    }

    public static int scaleAtLeast(int value, int multiplier, int divisor, int offset, int minimum) {
        // Integer division truncates before the offset is added, and the result is then raised to
        // at least minimum; e.g. value 7, multiplier 3, divisor 2, offset 1, minimum 20 gives 21/2
        // = 10, plus 1 is 11, so 20 is returned.
        return Math.max((value * multiplier) / divisor + offset, minimum);
    }

    public static String joinValues(int first, int second, String field, String from) {
        // Concatenates in the order field, first, from, second; e.g. first 1, second 2, field "a",
        // from "-" gives "a1-2".
        return field + first + from + second;
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        String mode = null;
        String field = null;
        String field2 = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // A repeated key overwrites its earlier value.
            String name = reader.nextName();
            switch (name) {
                case "arch":
                    mode = reader.nextString();
                    if (mode == null) {
                        throw new NullPointerException("Null arch");
                    }
                    break;
                case "libraryName":
                    field2 = reader.nextString();
                    if (field2 == null) {
                        throw new NullPointerException("Null libraryName");
                    }
                    break;
                case "buildId":
                    field = reader.nextString();
                    if (field == null) {
                        throw new NullPointerException("Null buildId");
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (mode != null && field2 != null && field != null) {
            LibraryBuildInfo info = new LibraryBuildInfo(mode, field2, field);
            return info;
        }
        // Each missing name is appended with a leading space, in the order arch, libraryName,
        // buildId.
        StringBuilder sb = new StringBuilder();
        if (mode == null) {
            sb.append(" arch");
        }
        if (field2 == null) {
            sb.append(" libraryName");
        }
        if (field == null) {
            sb.append(" buildId");
        }
        throw new IllegalStateException(MathUtils.concat("Missing required properties:", sb));
    }

    @Override
    public Object apply(Object database) {
        SQLiteDatabase db = (SQLiteDatabase) database;
        // The join keeps only contexts referenced by at least one event, and distinct removes the
        // duplicates when a context has several events.
        Cursor rows = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        return (List) EventStore.readCursor(rows, new ContextRowsReader());
    }

}
