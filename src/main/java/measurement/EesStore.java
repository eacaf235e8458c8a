package measurement;

import com.google.android.gms.internal.measurement.EesConfig;
import com.google.android.gms.internal.measurement.EesEngine;
import java.util.HashMap;
import java.util.Map;

/** The event-engine configs and loaded engines, by app key. */
public class EesStore {
    public final Map<String, EesConfig> configs = new HashMap<>();
    public final Map<String, EesEngine> loaders = new HashMap<>();
}
