/*
 * Holds the AppMeasurementService that each ReferrerRequest carries along with its package name.
 */
package measurement;

/** The install-referrer client's service. */
public class ReferrerContext {
    public final AppMeasurementService service;

    public ReferrerContext(AppMeasurementService service) {
        this.service = service;
    }
}
