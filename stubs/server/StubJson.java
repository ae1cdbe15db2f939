// Stand-in for the game's server (the PHP scripts and the content hosts), used by tests and the
// runner. It is not the real server. This file: small Gson helpers to read requests and build replies.
package server;

import com.google.gson.*;
import java.util.*;

final class StubJson {
    private StubJson() {}

    /** Object from key/value pairs; null values are left out, as Gson does for the app's classes. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) if (kv[k + 1] != null) j.add((String) kv[k], el(kv[k + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement e) return e;
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Collection<?> c) return arr(c);
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        items.forEach(v -> a.add(el(v)));
        return a;
    }

    static JsonObject err(String code, String text) {
        return o("error", code, "error_text", text);
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    static double d(JsonObject o, String k, double def) {
        try {
            return s(o, k) == null ? def : Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int i(JsonObject o, String k, int def) {
        return (int) d(o, k, def);
    }

    static boolean b(JsonObject o, String k) {
        return "true".equals(s(o, k));
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static List<String> strs(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) {
            o.getAsJsonArray(k).forEach(e -> { if (e.isJsonPrimitive()) out.add(e.getAsString()); });
        }
        return out;
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) {
            o.getAsJsonArray(k).forEach(e -> { if (e.isJsonObject()) out.add(e.getAsJsonObject()); });
        }
        return out;
    }
}
