package androidx.emoji2.text;

/** A job's callback: a is its host (measurement.JobHost). */
public final class o_2 {
    public final Object a;

    public o_2(Object host) {
        this.a = host;
    }
}
