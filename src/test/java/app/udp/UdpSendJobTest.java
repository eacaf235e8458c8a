/*
 * Tests UDP sending two ways against a local SpeedTestServer: directly, with a UdpSendJob
 * scheduled on a single-thread executor over a connected DatagramChannel, and through the
 * THROUGHPUT_UDP job that JobFactory builds from a UdpConfig. The first test checks the packet
 * count, the sequence numbers, the time the sends take and how many datagrams reach the server.
 * runUdpJob points the factory's job at a given port through the speed.server.udp.port system
 * property and collects what the reporter receives. The second test runs that job against the
 * echoing server and against a socket that never answers, expecting COMPLETED and then TIMEOUT.
 */
package app.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import app.config.IcmpTestConfig;
import app.config.ServerResponseTestConfig;
import app.config.ThroughputTestConfig;
import app.config.UdpConfig;
import app.connection.ConnectionDetailsFetcher;
import app.core2.LocationRepository;
import app.database.statement.EventRecorder;
import app.factory.JobFactory;
import app.jobs.JobIdFactory;
import app.measure.MeasurementHelper;
import app.network.detector.ContinuousNetworkDetector;
import app.network.detector.ServiceStateDetector;
import app.network.state.ConnectionRepository;
import app.telemetry.ServerResponseStatus;
import app.throughput.JobConfig;
import app.throughput.JobTestConfig;
import app.throughput.TaskJobResult;
import com.google.android.exoplayer2.JobDependencies;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;

/**
 * Paced UDP send to the stand-in's echo port: every packet arrives, paced by the nanosecond interval;
 * the UDP test (THROUGHPUT_UDP) made by JobFactory times each echo.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpSendJobTest {
    @Test
    public void sendsEachPacketAtItsIntervalAndCompletes() throws Exception {
        // The assertions read the server's udpPort and its packets counter, and the finally block
        // stops the server whatever the outcome.
        SpeedTestServer server = SpeedTestServer.start();
        // A single thread runs the job. shutdownNow in the finally block cancels any send still
        // scheduled if an assertion fails first.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try (DatagramChannel channel = DatagramChannel.open()) {
            // connect fixes the channel's peer, so writes to the channel need no address and reach
            // the server's UDP port.
            channel.connect(new InetSocketAddress("127.0.0.1", server.udpPort()));
            // onComplete runs on the executor thread and counts this latch down. The test thread
            // waits on it, and the AtomicReference carries the packet list across threads.
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<List<UdpPacket>> sent = new AtomicReference<>();
            // The first argument is the 20 ms gap converted to nanoseconds, which the timing check
            // below relies on; the four-byte array and the Params values are passed as they stand.
            SendConfig config = new SendConfig(TimeUnit.MILLISECONDS.toNanos(20), new SendConfig.Params(3, 64, false),
                    new byte[] {1, 2, 3, 4}, channel, new SendConfig.Listener() {
                        // onError turns any send error into an AssertionError and never counts the
                        // latch down, so on that path the await below waits out its five seconds
                        // and returns false.
                        @Override public void onError(Exception e) { throw new AssertionError(e); }
                        @Override public void onPacket(UdpPacket packet) { }
                        @Override public void onComplete(List<UdpPacket> packets) {
                            sent.set(packets);
                            done.countDown();
                        }
                    }, null);
            // The assertions below expect ten packets from this job, with sequences 0 to 9.
            UdpSendJob job = new UdpSendJob(config, executor, 10, new ConnectionDetailsFetcher(config), SystemClock.elapsedRealtimeNanos());
            long start = System.nanoTime();
            // The scheduled future is stored in config, which the job already holds, before the
            // test starts waiting.
            config.future = executor.schedule(job, 0, TimeUnit.MILLISECONDS);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            assertEquals(10, sent.get().size());
            assertEquals(9, sent.get().get(9).getSequence());
            // Worked example: ten packets at 20 ms leave nine gaps, and 9 × 20 = 180 ms. The 170
            // ms floor leaves room for timer slack, and the 2000 ms ceiling catches a send that
            // stalls.
            assertTrue("nine intervals of 20 ms, took " + tookMs, tookMs >= 170 && tookMs < 2000);
            // UDP delivery runs apart from the send calls, so the short sleep gives the last
            // datagrams time to reach the server's counter.
            Thread.sleep(100);
            assertEquals(10, server.packets.get());
        } finally {
            executor.shutdownNow();
            server.stop();
        }
    }

    private UdpTestResult runUdpJob(int port, long timeoutMs) {
        List<Object> reported = new ArrayList<>();
        // The port reaches the job only through this system property. The finally block clears it,
        // so later tests do not inherit a port that may be closed.
        System.setProperty("speed.server.udp.port", Integer.toString(port));
        try {
            // The 5 in UdpConfig matches the five packets the caller asserts, and timeoutMs is the
            // only value that differs between the two runs.
            JobFactory factory = new JobFactory((Application) RuntimeEnvironment.getApplication(), new JobDependencies(), new MeasurementHelper(),
                    new JobIdFactory() { }, new EventRecorder(), new ContinuousNetworkDetector(), new ServiceStateDetector(),
                    new LocationRepository(), new ConnectionRepository(),
                    task -> new JobConfig(new JobTestConfig(new IcmpTestConfig(), new ServerResponseTestConfig(), new ThroughputTestConfig(),
                            new UdpConfig(new ArrayList<>(), 5, 64, timeoutMs, 10, "127.0.0.1"))),
                    (jobType, result) -> reported.add(((TaskJobResult) result).getResult()));
            // The assertion right after this call needs the job to have reported before execute
            // returns.
            factory.createJob("THROUGHPUT_UDP", "udp-task").execute(4L, "udp-task", "", false);
        } finally {
            System.clearProperty("speed.server.udp.port");
        }
        // Exactly one report per run. A second report, or none, fails here before the cast.
        assertEquals("reported once", 1, reported.size());
        return (UdpTestResult) reported.get(0);
    }

    @Test
    public void theUdpJobTimesEachEchoAndTimesOutWhenNoneComeBack() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        UdpTestResult result;
        try {
            // 5000 ms is far above any loopback echo time, so this run must end with every echo
            // back.
            result = runUdpJob(server.udpPort(), 5000);
        } finally {
            server.stop();
        }
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), result.getStatus());
        // The server saw five datagrams, and the job counts five sent, five received and five
        // latency entries in its JSON array.
        assertEquals(5, server.packets.get());
        assertEquals(5, result.getPacketsSent());
        assertEquals(5, result.getPacketsReceived());
        assertEquals(5, new JSONArray(result.getLatencies()).length());
        // Every latency falls between 0 and 1000 ms, bounding the values the job derived from the
        // echo times.
        assertTrue(result.getMinLatency() >= 0 && result.getMaxLatency() < 1000);
        // Events are one string, checked for the receive thread's start and at least one ECHO. The
        // string itself is the failure message.
        assertTrue(result.getEvents(), result.getEvents().contains("START_RECEIVING_THREAD") && result.getEvents().contains("ECHO"));

        // A server that takes the packets and answers none.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The 300 ms timeout keeps the silent run short. With no echo the job has to stop on
            // this timeout.
            result = runUdpJob(silent.getLocalPort(), 300);
        }
        assertEquals(ServerResponseStatus.TIMEOUT.getValue(), result.getStatus());
        assertEquals(5, result.getPacketsSent());
        assertEquals(0, result.getPacketsReceived());
        // Lost is sent minus received: 5 - 0 = 5.
        assertEquals(5, result.getPacketsLost());
        assertTrue(result.getEvents().contains("TIMEOUT_REACHED"));
    }
}
