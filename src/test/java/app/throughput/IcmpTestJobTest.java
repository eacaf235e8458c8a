/*
 * Builds the THROUGHPUT_ICMP job through JobFactory, runs it on local addresses and checks the
 * single result it reports. The run helper wires the factory with a config supplier that wraps the
 * given IcmpTestConfig and a reporter that collects results, and it asserts exactly one report.
 * The tests cover a completed ping and traceroute, picking from the servers list, a ping timeout
 * and an unknown host.
 */
package app.throughput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.config.IcmpTestConfig;
import app.config.ServerResponseTestConfig;
import app.config.ThroughputTestConfig;
import app.core2.LocationRepository;
import app.database.statement.EventRecorder;
import app.factory.JobFactory;
import app.jobs.JobIdFactory;
import app.measure.MeasurementHelper;
import app.network.detector.ContinuousNetworkDetector;
import app.network.detector.ServiceStateDetector;
import app.network.state.ConnectionRepository;
import app.result.IcmpJobResult;
import app.telemetry.ServerResponseStatus;
import com.google.android.exoplayer2.JobDependencies;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ICMP job made by JobFactory, pinging and tracing local addresses with the device's /system/bin/ping. */
@RunWith(RobolectricTestRunner.class)
public class IcmpTestJobTest {
    /**
     * Each call builds a fresh factory and list, so reports from one run never mix with the next.
     */
    private IcmpJobResult run(IcmpTestConfig config) {
        List<Object> reported = new ArrayList<>();
        JobDependencies dependencies = new JobDependencies();
        dependencies.m = new MeasurementHelper();
        // The config lambda ignores the task and returns the given ICMP config with default
        // server-response and throughput configs.
        JobFactory factory = new JobFactory((Application) RuntimeEnvironment.getApplication(), dependencies, new MeasurementHelper(),
                new JobIdFactory() { }, new EventRecorder(), new ContinuousNetworkDetector(), new ServiceStateDetector(),
                new LocationRepository(), new ConnectionRepository(),
                task -> new JobConfig(new JobTestConfig(config, new ServerResponseTestConfig(), new ThroughputTestConfig())),
                (jobType, result) -> reported.add(result));
        // execute must have reported by the time it returns, since the count is checked right
        // after.
        factory.createJob("THROUGHPUT_ICMP", "icmp-task").execute(3L, "icmp-task", "http://127.0.0.1/results", false);
        assertEquals("reported once", 1, reported.size());
        return (IcmpJobResult) reported.get(0);
    }

    private static IcmpTestConfig config(String server, List<String> servers, boolean traceroute) {
        return config(server, servers, traceroute, 10000);
    }

    private static IcmpTestConfig config(String server, List<String> servers, boolean traceroute, long pingTimeoutMs) {
        // Across these tests only the server, the servers list, the traceroute flag and the ping
        // timeout vary.
        return new IcmpTestConfig(3, 56, 0.2, "local", server, servers, pingTimeoutMs, traceroute, true, false, null, null, 1, 1,
                10000, 5, 1, 56, 1000, 24);
    }

    @Test
    public void pingsAndTracesLoopbackThenASecondLocalAddress() throws Exception {
        IcmpJobResult result = run(config("127.0.0.1", Collections.emptyList(), true));
        assertEquals("THROUGHPUT_ICMP", result.getJobType());
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), result.getStatus());
        // Addresses are listed as name then resolved address; for loopback both are 127.0.0.1.
        assertEquals("[127.0.0.1,127.0.0.1]", result.getServerAddresses());
        assertEquals(Integer.valueOf(3), result.getPacketsSent());
        assertEquals(Integer.valueOf(0), result.getPacketsLost());
        // 84 is 56 bytes of payload plus 28 bytes of IP and ICMP headers.
        assertEquals(Integer.valueOf(84), result.getPacketSize());
        assertNotNull(result.getMinRtt());
        assertTrue(result.getMinRtt() <= result.getAvgRtt() && result.getAvgRtt() <= result.getMaxRtt());
        assertEquals(Integer.valueOf(ServerResponseStatus.COMPLETED.getValue()), result.getTracerouteStatus());
        JSONArray hops = new JSONArray(result.getTracerouteHops());
        // Loopback is reached in a single hop, numbered 1.
        assertEquals(1, hops.length());
        assertEquals("127.0.0.1", hops.getJSONObject(0).getString("ip_address"));
        assertEquals(1, hops.getJSONObject(0).getInt("hop_number"));

        // The servers list, when set, is picked from instead of server.
        IcmpJobResult second = run(config("127.0.0.1", Collections.singletonList("127.0.0.2"), false));
        assertEquals("[127.0.0.2,127.0.0.2]", second.getServerAddresses());
        assertEquals(Integer.valueOf(3), second.getPacketsSent());
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), second.getStatus());
    }

    @Test
    public void aPingThatTimesOutLeavesTheTracerouteItsOwnStatus() {
        // the ping step's timeout comes before its three echoes
        IcmpJobResult result = run(config("127.0.0.1", Collections.emptyList(), true, 0));
        // Only the ping status becomes TIMEOUT; the traceroute keeps its own COMPLETED status.
        assertEquals(ServerResponseStatus.TIMEOUT.getValue(), result.getStatus());
        assertEquals(Integer.valueOf(ServerResponseStatus.COMPLETED.getValue()), result.getTracerouteStatus());
    }

    @Test
    public void anUnknownHostIsADnsErrorWithNoTraceroute() {
        // The .invalid top-level domain is reserved and never resolves, so the lookup fails.
        IcmpJobResult result = run(config("no-such-host.invalid", Collections.emptyList(), true));
        assertEquals(ServerResponseStatus.DNS_ERROR.getValue(), result.getStatus());
        // The resolved slot holds whatever the job writes for a failed lookup.
        assertEquals("[no-such-host.invalid,-32768]", result.getServerAddresses());
        // no traceroute follows a failed lookup (it traced loopback)
        assertEquals(Integer.valueOf(ServerResponseStatus.DNS_ERROR.getValue()), result.getTracerouteStatus());
        // With no traceroute run, the hops and TTL stay null.
        assertNull(result.getTracerouteHops());
        assertNull(result.getTracerouteTtl());
    }
}
