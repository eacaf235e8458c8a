package backoff;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import requests.RequestEvent;
import results.ReportResult;

/**
 * The crash-report sender's rate limit: each send is recorded; the wait after it grows as
 * multiplier^exponent, the exponent being the sends counted since the last reset, over baseInterval
 * sends a minute.
 */
public class BackoffPolicy {
    public static class State {
        public final AtomicInteger counter = new AtomicInteger();
    }

    public final State state = new State();
    public final double baseInterval;
    public final double multiplier;
    private volatile double exponent;
    public final List<RequestEvent> recorded = new ArrayList<>();

    public BackoffPolicy(double baseInterval, double multiplier) {
        this.baseInterval = baseInterval;
        this.multiplier = multiplier;
    }

    public synchronized void record(RequestEvent event, ReportResult result) {
        recorded.add(event);
        exponent = state.counter.get();
    }

    public double getExponent() {
        return exponent;
    }
}
