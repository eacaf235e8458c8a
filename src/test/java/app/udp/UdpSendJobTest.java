package app.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import app.connection.ConnectionDetailsFetcher;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import speedserver.SpeedTestServer;

/** Paced UDP send to the stand-in's echo port: every packet arrives, paced by the nanosecond interval. */
@RunWith(RobolectricTestRunner.class)
public class UdpSendJobTest {
    @Test
    public void sendsEachPacketAtItsIntervalAndCompletes() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try (DatagramChannel channel = DatagramChannel.open()) {
            channel.connect(new InetSocketAddress("127.0.0.1", server.udpPort()));
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<List<UdpPacket>> sent = new AtomicReference<>();
            SendConfig config = new SendConfig(TimeUnit.MILLISECONDS.toNanos(20), new SendConfig.Params(3, 64, false),
                    new byte[] {1, 2, 3, 4}, channel, new SendConfig.Listener() {
                        @Override public void onError(Exception e) { throw new AssertionError(e); }
                        @Override public void onPacket(UdpPacket packet) { }
                        @Override public void onComplete(List<UdpPacket> packets) {
                            sent.set(packets);
                            done.countDown();
                        }
                    }, null);
            UdpSendJob job = new UdpSendJob(config, executor, 10, new ConnectionDetailsFetcher(config), SystemClock.elapsedRealtimeNanos());
            long start = System.nanoTime();
            config.future = executor.schedule(job, 0, TimeUnit.MILLISECONDS);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            assertEquals(10, sent.get().size());
            assertEquals(9, sent.get().get(9).getSequence());
            assertTrue("nine intervals of 20 ms, took " + tookMs, tookMs >= 170 && tookMs < 2000);
            Thread.sleep(100);
            assertEquals(10, server.packets.get());
        } finally {
            executor.shutdownNow();
            server.stop();
        }
    }
}
