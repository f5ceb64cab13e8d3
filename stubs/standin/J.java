/*
 * Part of the stand-in robot cloud (see Servers): small Gson helpers for reading requests and
 * building answers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class J {

    private J() {
    }

    /** An object from key/value pairs; values may be String, Number, Boolean or JsonElement. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonElement parse(String text) {
        try {
            return text == null || text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    /** The request's JSON object, or an empty one (empty body, array or bad text). */
    static JsonObject parseObj(String text) {
        JsonElement e = parse(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k, int def) {
        String v = s(o, k).trim();
        try {
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return "true".equals(v) ? 1 : "false".equals(v) ? 0 : def;
        }
    }

    static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Items [from, from+size) of a list, for the 1-based page (page 0 counts as 1). */
    static <T> java.util.List<T> page(java.util.List<T> all, int page, int size) {
        int from = (Math.max(page, 1) - 1) * Math.max(size, 1);
        if (from >= all.size()) return java.util.Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + Math.max(size, 1)));
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
