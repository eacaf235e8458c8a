/*
 * Feeds computeResults fixed round-trip times, send stamps and the order in which echoes arrived,
 * without any network, then checks each count and latency figure written into the result holder.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;

import app.config.ServerResponseTestConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loss, order and jitter rules of computeResults. */
@RunWith(RobolectricTestRunner.class)
public class ServerResponseExchangeTest {
    @Test
    public void lossOrderDuplicatesAndJitterFollowTheEchoes() {
        ServerResponseTestConfig config = new ServerResponseTestConfig(null, "h", 5, 64, 10, 1000);
        ServerResponseResultHolder result = new ServerResponseResultHolder(5, 64, 10, "h", 1);
        long ms = 1_000_000L;
        // Five sent; 0, 2 and 1 came back (1 after 2, and 2 twice); 3 came after the timeout; 4 lost.
        long[] rtts = {10 * ms, 30 * ms, 20 * ms, 2000 * ms, 0};
        long[] sent = {1, 2, 3, 4, 5};
        // The int array is the arrival order: 0, then 2 twice, then 1 late, then 3. The repeated 2
        // is the one duplicate, and 1 arriving after 2 is the one out of order.
        ServerResponseSocketTest.computeResults(config, rtts, sent, new int[] {0, 2, 2, 1, 3}, result);
        assertEquals(5, result.getPacketsSent());
        // 0, 1 and 2 count as received and 3's 2000 ms is discarded, which leaves 4 as the one
        // lost packet: 1 of 5 is 20%.
        assertEquals(3, result.getPacketsReceived());
        assertEquals(1, result.getPacketsDiscarded());
        assertEquals(1, result.getPacketsLost());
        assertEquals(20.0, result.getPacketLossPercent(), 1e-9);
        assertEquals(1, result.getPacketsOutOfOrder());
        assertEquals(1, result.getPacketsDuplicated());
        // The mean and median of 10, 30 and 20 ms are both 20.
        assertEquals(20.0, result.getAverageLatency(), 1e-9);
        assertEquals(20.0, result.getMedianLatency(), 1e-9);
        // By sequence: 10, 30, 20 ms; differences 20 and 10.
        assertEquals(15.0, result.getJitter(), 1e-9);
    }
}
