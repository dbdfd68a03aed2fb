/*
 * Builds JSON text: obj writes alternating key/value arguments as an object, value writes null,
 * nested Json, numbers, booleans and collections unquoted, and quote escapes anything else,
 * including control characters.
 */
package agencyserver;

import java.util.Collection;

/** Tiny JSON writer for the stand-in server: objects from key/value pairs, arrays from collections. */
final class Json {
    private final String text;

    private Json(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /** obj("a", 1, "b", "x") gives {"a":1,"b":"x"}; values: null, Json, Number, Boolean, Collection, or text. */
    static Json obj(Object... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) b.append(',');
            quote(b, (String) pairs[i]);
            b.append(':');
            value(b, pairs[i + 1]);
        }
        return new Json(b.append('}').toString());
    }

    private static void value(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Json || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Collection) {
            b.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) v) {
                if (!first) b.append(',');
                value(b, item);
                first = false;
            }
            b.append(']');
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }
}
