package app.sink;

/** Where a data collector's results go; the collector only keeps it. */
public interface ResultSink {
}
