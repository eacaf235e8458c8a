package upload;

import app.events.Event;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import network.ProgressSink;
import network.Request;

/**
 * One upload test's shared state: each connection runs TaskRunnable job 18 with it. The connections
 * start together (startGate), write random bytes until the deadline, and add up what they sent and
 * what the server says it received; a connection that is cancelled is retried while time is left.
 */
public class Uploader {
    /** Marks the threads that upload (their traffic is tagged while they hold the guard). */
    public interface ThreadGuard {
        void acquire(Thread thread);

        void release(Thread thread);
    }

    public interface ErrorSink {
        void report(Exception e);
    }

    public interface Clock {
        long now();
    }

    public final ThreadGuard threadGuard;
    public final StartGate barrier;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public ErrorSink errorSink;
    public final Clock clock;
    public final long deadline;
    private final boolean largeBuffer;

    public final AtomicLong received = new AtomicLong();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public final List<String> eventLog = new CopyOnWriteArrayList<>();
    public volatile int statusCode;

    public Uploader(ThreadGuard threadGuard, int connections, Clock clock, long deadline, boolean largeBuffer) {
        this.threadGuard = threadGuard;
        this.barrier = new StartGate(connections);
        this.clock = clock;
        this.deadline = deadline;
        this.largeBuffer = largeBuffer;
    }

    public boolean useLargeBuffer() {
        return largeBuffer;
    }

    public void setChunkSize(HttpURLConnection connection, int chunkSize) {
        connection.setChunkedStreamingMode(chunkSize);
    }

    public void setHeaders(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
    }

    public void setTimeouts(HttpURLConnection connection) {
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
    }

    /** Writes random chunks until the deadline or a cancel; the sink hears each chunk's size. */
    public void writeBody(DataOutputStream stream, int chunkSize, ProgressSink sink) throws IOException {
        byte[] chunk = new byte[chunkSize];
        new Random().nextBytes(chunk);
        while (!cancelled.get() && clock.now() < deadline) {
            stream.write(chunk);
            if (sink != null) sink.onBytesWritten(chunkSize);
        }
        stream.flush();
    }

    public void handleError(Exception e) {
        errors.add(e.toString());
    }

    /** Time is left for another try. */
    public boolean hasTimeLeft() {
        return clock.now() < deadline;
    }

    public static void prepareEvents(Uploader uploader, Event[] events) {
        for (Event event : events) uploader.eventLog.add("start " + event.getName() + "=" + event.getValue());
    }

    public static void prepare(Uploader uploader) {
        uploader.cancelled.set(false);
    }

    public static DataOutputStream openStream(HttpURLConnection connection) throws IOException {
        return new DataOutputStream(connection.getOutputStream());
    }

    /** The request's own leading bytes (none for a plain upload). */
    public static void writeHeaders(Request request, DataOutputStream stream) throws IOException {
        if (request.preamble != null) stream.write(request.preamble);
    }

    public static void notifyCancelled(Uploader uploader, Event[] events) {
        for (Event event : events) uploader.eventLog.add("cancelled " + event.getName() + "=" + event.getValue());
    }

    /** The server answers an upload with the byte count it received. */
    public static void notifyCompleted(Uploader uploader, Request request, HttpURLConnection connection) throws IOException {
        uploader.statusCode = connection.getResponseCode();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            String body = scanner.useDelimiter("\\A").hasNext() ? scanner.next().trim() : "";
            try {
                uploader.received.addAndGet(Long.parseLong(body));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public static void finishEvents(Uploader uploader, Event[] events) {
        for (Event event : events) uploader.eventLog.add("end " + event.getName() + "=" + event.getValue());
    }
}
