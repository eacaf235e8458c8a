package androidx.emoji2.text;

/** A job's callback and its host (measurement.JobHost). */
public final class JobCallback {
    public final Object host;

    public JobCallback(Object host) {
        this.host = host;
    }
}
