package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.ServerResponseTestConfig;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import speedserver.SpeedTestServer;

/**
 * The UDP server-response exchange as ThroughputServerResponseJob runs it, against the stand-in's
 * echo; then the loss, order and jitter rules of computeResults.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerResponseExchangeTest {
    @Test
    public void everyPacketTheServerEchoedIsTimed() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        System.setProperty("speed.server.udp.port", Integer.toString(server.udpPort()));
        ServerResponseTestConfig config = new ServerResponseTestConfig(null, "127.0.0.1", 10, 64, 10, 5000);
        ServerResponseSocketTest test = new ServerResponseSocketTest();
        ServerResponseResultHolder result = new ServerResponseResultHolder(10, 64, 10, "127.0.0.1", ServerResponseStatus.ERROR.getValue());
        try {
            synchronized (test) {
                test.setSocket(new DatagramSocket());
                test.getSocket().setSoTimeout(2000);
                test.prepare(10, 5000, 64, Executors.defaultThreadFactory());
                ServerResponseTaskRunner runner = new ServerResponseTaskRunner(test.getSocket(), InetAddress.getByName("127.0.0.1"),
                        10, 64, 10, new ServerResponseCollector(test), Executors.defaultThreadFactory());
                Future<?> future = runner.start();
                long deadline = System.currentTimeMillis() + 5000;
                while (!test.getTestFinished() && System.currentTimeMillis() < deadline) test.wait(20);
                assertTrue(test.getTestFinished());
                long[] rtts = test.getResultBundle().getLongArray("srtest_2");
                int[] order = test.getResultBundle().getIntArray("srtest_3");
                result.setTimings(test.getTimeSent(), rtts, order);
                ServerResponseSocketTest.computeResults(config, rtts, test.getTimeSent(), order, result);
                future.cancel(false);
                runner.stop();
                test.cleanUp();
                test.getSocket().close();
            }
            assertTrue(result.getSuccess());
            assertEquals(server.packets.get(), result.getPacketsSent());
            assertEquals(10, result.getPacketsReceived());
            assertEquals(0, result.getPacketsLost());
            assertTrue(result.getMinLatency() > 0 && result.getMaxLatency() < 1000);
        } finally {
            System.clearProperty("speed.server.udp.port");
            server.stop();
        }
    }

    @Test
    public void lossOrderDuplicatesAndJitterFollowTheEchoes() {
        ServerResponseTestConfig config = new ServerResponseTestConfig(null, "h", 5, 64, 10, 1000);
        ServerResponseResultHolder result = new ServerResponseResultHolder(5, 64, 10, "h", 1);
        long ms = 1_000_000L;
        // Five sent; 0, 2 and 1 came back (1 after 2, and 2 twice); 3 came after the timeout; 4 lost.
        long[] rtts = {10 * ms, 30 * ms, 20 * ms, 2000 * ms, 0};
        long[] sent = {1, 2, 3, 4, 5};
        ServerResponseSocketTest.computeResults(config, rtts, sent, new int[] {0, 2, 2, 1, 3}, result);
        assertEquals(5, result.getPacketsSent());
        assertEquals(3, result.getPacketsReceived());
        assertEquals(1, result.getPacketsDiscarded());
        assertEquals(1, result.getPacketsLost());
        assertEquals(20.0, result.getPacketLossPercent(), 1e-9);
        assertEquals(1, result.getPacketsOutOfOrder());
        assertEquals(1, result.getPacketsDuplicated());
        assertEquals(20.0, result.getAverageLatency(), 1e-9);
        assertEquals(20.0, result.getMedianLatency(), 1e-9);
        // By sequence: 10, 30, 20 ms; differences 20 and 10.
        assertEquals(15.0, result.getJitter(), 1e-9);
    }
}
