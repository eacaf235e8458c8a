/*
 * Takes event and user-property records and writes each to the verbose log of the base's LogSink.
 */
package measurement;

/** The measurement implementation the event jobs hand their records to. */
public class AppMeasurementImpl {
    public final MeasurementBase base;
    public final EesStore eesStore;
    public final EventConverter converter;

    public AppMeasurementImpl(MeasurementBase base, EesStore eesStore, EventConverter converter) {
        this.base = base;
        this.eesStore = eesStore;
        this.converter = converter;
    }

    /**
     * Delegates the not-initialized check to AppMeasurementService, and ensureInitialized applies
     * it to base.
     */
    public static void checkNotNull(Object value) {
        AppMeasurementService.checkInitialized(value);
    }

    public void ensureInitialized() {
        checkNotNull(base);
    }

    /**
     * Every handler below logs through base.logger(), so base must be set.
     */
    public LogSink logger() {
        return base.logger();
    }

    public void handleEvent(EventRecord record, AppContext context) {
        // Logs the record's source value paired with the label "Event".
        logger().verboseLog.logPair(record.source.getValue(), "Event");
    }

    public void handleEventWithoutValue(EventRecord record, AppContext context) {
        logger().verboseLog.log("Event without value");
    }

    public void processEvent(EventData event, String origin) {
        logger().verboseLog.logPair(event, "Processing event from " + origin);
    }

    /**
     * Pairs the property value with a label naming the property. The without-value variant logs
     * only the name as cleared.
     */
    public void handleUserProperty(UserPropertyRecord record, AppContext context) {
        logger().verboseLog.logPair(record.getValue(), "User property " + record.name);
    }

    public void handleUserPropertyWithoutValue(String name, AppContext context) {
        logger().verboseLog.log("User property cleared: " + name);
    }
}
