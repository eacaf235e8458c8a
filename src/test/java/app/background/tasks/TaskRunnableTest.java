/*
 * Runs one upload through TaskRunnable against a local server and cancels it once 64 KiB have been
 * reported sent. It then checks that the uploader opens a second connection before its deadline.
 * Together, the event-log order, the final 200 status, the byte counts on both sides and the empty
 * error list show the cancellation was handled as a retry rather than a failure.
 */
package app.background.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import network.ProgressSink;
import network.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import speedserver.SpeedTestServer;
import upload.Uploader;

/** Job 18, one upload connection, against the speed-test server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    /**
     * Polls every 50 ms for at most 100 tries, about five seconds, and returns quietly on timeout,
     * leaving the assertions that follow to report the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    }

    @Test
    public void aCancelledUploadIsRetriedUntilTheDeadline() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        try {
            Uploader.ThreadGuard guard = new Uploader.ThreadGuard() {
                @Override public void acquire(Thread thread) { }
                @Override public void release(Thread thread) { }
            };
            // The deadline is 800 ms after now, measured on the system clock passed just before
            // it.
            Uploader uploader = new Uploader(guard, 1, System::currentTimeMillis, System.currentTimeMillis() + 800, false);
            AtomicLong sent = new AtomicLong();
            AtomicBoolean cancelled = new AtomicBoolean();
            ProgressSink sink = bytes -> {
                // compareAndSet sets the cancel flag only once, on the first report that brings
                // the total to 65536 bytes or more; later reports only add to the count.
                if (sent.addAndGet(bytes) >= 65536 && cancelled.compareAndSet(false, true)) uploader.cancelled.set(true);
            };
            new TaskRunnable(uploader, new Request(server.url("/upload"), null), sink, 18).run();
            waitFor(() -> uploader.eventLog.size() == 5);

            List<String> steps = new ArrayList<>();
            for (String entry : uploader.eventLog) steps.add(entry.substring(0, entry.indexOf(' ')));
            assertEquals(List.of("start", "cancelled", "end", "start", "end"), steps);
            assertEquals(200, uploader.statusCode);
            waitFor(() -> server.bytesReceived.get() == sent.get());
            assertEquals(sent.get(), server.bytesReceived.get());
            // Only the retried connection completed, so only its bytes come back as received.
            assertTrue(uploader.received.get() > 0 && uploader.received.get() < sent.get());
            assertTrue(uploader.errors.isEmpty());
        } finally {
            server.stop();
        }
    }
}
