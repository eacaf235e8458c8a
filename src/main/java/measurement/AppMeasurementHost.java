/*
 * Holds the client's consent set, its cached app-instance ids, the remote service handle and a
 * result reporter. The logger and flush calls delegate to the AppMeasurementService passed in.
 */
package measurement;

import com.google.android.gms.internal.measurement.ResultCallbackBinder;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The measurement client: consent, the app-instance id and the remote service. */
public class AppMeasurementHost {
    /**
     * This field is public and non-final, so it can be replaced after construction.
     */
    public AppInstanceService appInstanceService;
    private final AppMeasurementService service;
    /**
     * Prefs and Store are created per host and handed out by reference, so a change made by one
     * caller is seen by all.
     */
    private final Prefs prefs = new Prefs();
    private final Store store = new Store();
    private final ResultReporter resultReporter;

    public AppMeasurementHost(AppMeasurementService service, AppInstanceService appInstanceService, ResultReporter resultReporter) {
        this.service = service;
        this.appInstanceService = appInstanceService;
        this.resultReporter = resultReporter;
    }

    public static class Consent {
        /**
         * The set starts empty, so every ConsentType reads as not granted until it is added.
         */
        public final Set<ConsentType> granted = EnumSet.noneOf(ConsentType.class);

        public boolean isGranted(ConsentType type) {
            return granted.contains(type);
        }
    }

    public static class Prefs {
        private final Consent consent = new Consent();
        /**
         * Prefs keeps its id in an AtomicReference and Store keeps one in a volatile field. These
         * are separate copies, and setAppInstanceId updates only Store's.
         */
        public final AtomicReference<String> appInstanceId = new AtomicReference<>();

        public Consent getConsent() {
            return consent;
        }
    }

    public static class Store {
        public volatile String appInstanceId;

        public void setAppInstanceId(String id) {
            appInstanceId = id;
        }
    }

    public interface ResultReporter {
        void report(String appInstanceId, ResultCallbackBinder callback);
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public Store getStore() {
        return store;
    }

    public LogSink logger() {
        return service.logs;
    }

    public void flush() {
        service.triggers.flush();
    }

    public ResultReporter getResultReporter() {
        return resultReporter;
    }
}
