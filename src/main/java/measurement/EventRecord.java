package measurement;

/** A conditional event record; its source holds the value. */
public class EventRecord {
    public final UserPropertyRecord source;

    public EventRecord(UserPropertyRecord source) {
        this.source = source;
    }
}
