/*
 * Moves event data between the Bundle-based EventData and the engine's EesEvent. toMap flattens a
 * Bundle into a HashMap, and toEvent rebuilds a Bundle from an EesEvent's params map, typing each
 * value as a long, a double or a string.
 */
package measurement;

import android.os.Bundle;
import com.google.android.gms.internal.measurement.EesEvent;
import com.google.android.gms.internal.measurement.EventParamBuilder;
import java.util.HashMap;
import java.util.Map;

/** Converts events between the service's form (EventData) and the event engine's (EesEvent). */
public class EventConverter {
    public void putValue(EventParamBuilder param, Object value) {
        param.value = value;
    }

    /** The bundle's values by key; with [skipNulls] null values are left out. */
    public static HashMap<String, Object> toMap(Bundle bundle, boolean skipNulls) {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // With skipNulls false, a null value still keeps its key, so the map has as many keys
            // as the bundle.
            if (value != null || !skipNulls) map.put(key, value);
        }
        return map;
    }

    public static EventData toEvent(EesEvent event) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : event.params.entrySet()) {
            Object value = entry.getValue();
            // Long and Double values keep their type. Any other value, including an Integer or
            // null, is stored as its String.valueOf text; null is stored as "null".
            if (value instanceof Long) bundle.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Double) bundle.putDouble(entry.getKey(), (Double) value);
            else bundle.putString(entry.getKey(), String.valueOf(value));
        }
        // The origin is fixed to "app".
        return new EventData(event.name, new EventParams(bundle), "app", event.timestamp);
    }
}
