/*
 * Converts an object graph into org.json values by recursion. toJson picks a form from the runtime
 * type, and each nested value goes through child, which builds a new serializer one level deeper
 * with the same config and filter. Any object that is not an array, iterable or map is read member
 * by member through put, which wraps each field or method in ReflectedMember. The depth limit
 * turns deeper objects into cut strings, which also ends reference cycles.
 */
package app.network;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reflect.ReflectedMember;
import app.reflect.ScanConfig;
import app.welcome.ScanNameFilter;

/**
 * Reflective serializer of the device data scan: turns an object into JSON, field by field and
 * zero-argument method by method, within the scan config's scope and size limits and the filter's
 * name lists.
 */
public final class ReflectiveSerializer {
    private final Object target;
    /**
     * The depth of this node; each child gets level + 1, compared against maxRecursionLevel.
     */
    private final int level;
    private final ScanConfig config;
    private final ScanNameFilter filter;

    public ReflectiveSerializer(Object target, int level, ScanConfig config, ScanNameFilter filter) {
        this.target = target;
        this.level = level;
        this.config = config;
        this.filter = filter;
    }

    /** A JSON value: null, a primitive, a string cut to the length limit, an array or an object. */
    public Object toJson() {
        if (target == null) {
            return JSONObject.NULL;
        }
        if (target instanceof Number || target instanceof Boolean) {
            return target;
        }
        // Numbers and booleans are checked first, so they stay raw even at the depth limit. For
        // example, with maxRecursionLevel 3, any other object at level 3 becomes its
        // String.valueOf, cut to maxStringLength.
        if (target instanceof CharSequence || target instanceof Character || target instanceof Enum
                || target instanceof Class || level >= config.maxRecursionLevel) {
            return cut(String.valueOf(target));
        }
        if (target.getClass().isArray()) {
            JSONArray array = new JSONArray();
            // Stops at the smaller of the array's length and maxElements: a 500-element array with
            // maxElements 100 gives 100 entries. Array.get boxes primitive elements.
            for (int i = 0; i < Array.getLength(target) && i < config.maxElements; i++) {
                array.put(child(Array.get(target, i)));
            }
            return array;
        }
        if (target instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) target) {
                // The check runs before each add, so the rest of the iterable is never walked.
                if (array.length() >= config.maxElements) break;
                array.put(child(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        try {
            if (target instanceof Map) {
                // Map entries have no maxElements cap. Keys with the same string form overwrite
                // one another, and the later one wins.
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) target).entrySet()) {
                    json.put(String.valueOf(entry.getKey()), child(entry.getValue()));
                }
                return json;
            }
            Class<?> type = target.getClass();
            // getFields returns public fields including inherited ones. getDeclaredFields returns
            // only this class's own fields, of any access.
            Field[] fields = config.collectOnlyPublic ? type.getFields() : type.getDeclaredFields();
            for (Field field : fields) {
                put(json, field, field.getName());
            }
            Method[] methods = config.collectOnlyPublic ? type.getMethods() : type.getDeclaredMethods();
            for (Method method : methods) {
                if (config.collectOnlyZeroArgument && method.getParameterTypes().length > 0) continue;
                // The "()" suffix keeps a method from colliding with a field of the same name.
                // Overloads share one key, so the last one written wins.
                put(json, method, method.getName() + "()");
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    private void put(JSONObject json, Member member, String key) throws JSONException {
        // The cap counts entries already in the object, so fields fill first and methods only get
        // the room left.
        if (json.length() >= config.maxElements || member.isSynthetic()
                || (!config.collectStatic && Modifier.isStatic(member.getModifiers()))) {
            return;
        }
        ReflectedMember reflected = new ReflectedMember(member, target, filter);
        // Null values are left out, not written as NULL. A member whose value is the target itself
        // is skipped, so it does not recurse at once.
        if (reflected.value != null && reflected.value != target) {
            json.put(key, child(reflected.value));
        }
    }

    private Object child(Object value) {
        return new ReflectiveSerializer(value, level + 1, config, filter).toJson();
    }

    private String cut(String text) {
        // With maxStringLength 10, "connection_type" becomes "connection".
        return text.length() > config.maxStringLength ? text.substring(0, config.maxStringLength) : text;
    }
}
