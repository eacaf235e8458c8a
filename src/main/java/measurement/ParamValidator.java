/*
 * Normalizes event parameter values and writes them into a Bundle. putParam stores the Long and
 * Double types that normalizeParam returns with their own Bundle types.
 */
package measurement;

import android.os.Bundle;

/** Event parameter values: strings are cut to 100 characters, numbers and booleans kept, others dropped. */
public class ParamValidator {
    public Object normalizeParam(Object value, String name) {
        if (value instanceof String) {
            String text = (String) value;
            // length counts UTF-16 code units. For example, a 150-unit string keeps its first 100
            // units.
            return text.length() > 100 ? text.substring(0, 100) : text;
        }
        // An Integer is widened to Long, so putParam later stores it with putLong.
        if (value instanceof Long || value instanceof Integer) return ((Number) value).longValue();
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        // true becomes 1L and false becomes 0L, so booleans are stored as longs.
        if (value instanceof Boolean) return ((Boolean) value) ? 1L : 0L;
        // Any other type, including null, yields null.
        return null;
    }

    public void putParam(Bundle bundle, String name, Object value) {
        // A value that is neither Long nor Double, including null, is stored as its String.valueOf
        // text.
        if (value instanceof Long) bundle.putLong(name, (Long) value);
        else if (value instanceof Double) bundle.putDouble(name, (Double) value);
        else bundle.putString(name, String.valueOf(value));
    }
}
