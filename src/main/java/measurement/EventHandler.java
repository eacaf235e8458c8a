package measurement;

import java.util.ArrayList;
import java.util.List;

/** Runs events through the measurement impl and keeps the dispatched ones. */
public class EventHandler {
    public final AppMeasurementImpl impl;
    public final List<EventData> dispatched = new ArrayList<>();

    public EventHandler(AppMeasurementImpl impl) {
        this.impl = impl;
    }

    public void dispatchEvent(EventData event, AppContext context) {
        synchronized (dispatched) {
            dispatched.add(event);
        }
    }
}
