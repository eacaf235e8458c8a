package measurement;

import com.google.android.gms.internal.measurement.v2_2;
import com.google.android.gms.internal.measurement.w_2;
import java.util.HashMap;
import java.util.Map;

/** The event-engine configs and loaded engines, by app key. */
public class EesStore {
    public final Map<String, v2_2> configs = new HashMap<>();
    public final Map<String, w_2> loaders = new HashMap<>();
}
