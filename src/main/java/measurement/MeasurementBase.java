package measurement;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

/** The measurement service's store: its database, log and name helpers. */
public class MeasurementBase {
    public final Object service;
    private final SQLiteDatabase database;
    private final EventConverter converter = new EventConverter();

    public MeasurementBase(AppMeasurementService service, SQLiteDatabase database) {
        this.service = service;
        this.database = database;
    }

    /** Interface of the name helper: how an app id is written in logs. */
    public interface Namer {
        String name(String appId);
    }

    public void assertMainThread() {
    }

    /** The store is written on the measurement worker only, never on the main thread. */
    public void assertWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Call expected from worker thread");
    }

    public EventConverter eventConverter() {
        return converter;
    }

    public LogSink logger() {
        return ((AppMeasurementService) service).logs;
    }

    public Namer getNamer() {
        return appId -> appId;
    }

    public SQLiteDatabase database() {
        return database;
    }
}
