/*
 * Builds the THROUGHPUT_SERVER_RESPONSE job through JobFactory and runs it against the UDP echo of
 * a local SpeedTestServer. Each test starts its own server and passes its UDP port through a
 * system property, which tearDown clears. The run helper collects the reported result, unwrapped
 * from TaskJobResult. A shared LocationRepositoryImpl lets a test set the last fix before a run,
 * which steers the choice of server.
 */
package app.throughput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.config.GeoLocation;
import app.config.ServerLocation;
import app.config.ServerResponseTestConfig;
import app.core.TutThreadFactory;
import app.core2.LocationRepositoryImpl;
import app.database.statement.EventRecorder;
import app.factory.JobFactory;
import app.jobresult.ThroughputResultEvent;
import app.jobs.JobIdFactory;
import app.job.Job;
import app.measure.MeasurementHelper;
import app.network.detector.ContinuousNetworkDetector;
import app.network.detector.ServiceStateDetector;
import app.network.state.ConnectionRepository;
import app.telemetry.ServerResponseStatus;
import com.google.android.exoplayer2.JobDependencies;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;

/** The server-response job made by JobFactory as a task makes it, run against the stand-in's UDP echo. */
@RunWith(RobolectricTestRunner.class)
public class ServerResponseJobTest {
    private SpeedTestServer server;
    private final List<Object> reported = new ArrayList<>();
    private final LocationRepositoryImpl location = new LocationRepositoryImpl();

    @Before
    public void setUp() throws Exception {
        server = SpeedTestServer.start();
        // The echo port is only known once the server has started, so it is handed to the job
        // through this property.
        System.setProperty("speed.server.udp.port", Integer.toString(server.udpPort()));
    }

    @After
    public void tearDown() {
        // Clearing the property keeps a later test from reaching the stopped server's port.
        System.clearProperty("speed.server.udp.port");
        server.stop();
    }

    private ThroughputResultEvent run(ServerResponseTestConfig config) {
        JobDependencies dependencies = new JobDependencies();
        dependencies.i = new MeasurementHelper();
        dependencies.l = new TutThreadFactory();
        // The reporter unwraps TaskJobResult, so reported holds ThroughputResultEvent values.
        JobFactory factory = new JobFactory((Application) RuntimeEnvironment.getApplication(), dependencies, new MeasurementHelper(),
                new JobIdFactory() { }, new EventRecorder(), new ContinuousNetworkDetector(), new ServiceStateDetector(), location,
                new ConnectionRepository(), task -> new JobConfig(new JobTestConfig(new app.config.IcmpTestConfig(), config, new app.config.ThroughputTestConfig())),
                (jobType, result) -> reported.add(((TaskJobResult) result).getResult()));
        Job job = factory.createJob("THROUGHPUT_SERVER_RESPONSE", "udp-task");
        job.execute(7L, "udp-task", server.url("/results"), false);
        // reported is a field, so a test that runs the job twice must clear it in between.
        assertEquals("reported once", 1, reported.size());
        return (ThroughputResultEvent) reported.get(0);
    }

    @Test
    public void measuresTheEchoesTheServerSent() {
        ThroughputResultEvent result = run(new ServerResponseTestConfig(null, "127.0.0.1", 10, 64, 10, 5000));
        assertEquals("THROUGHPUT_SERVER_RESPONSE", result.getJobType());
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), result.getStatus());
        // The sent count must equal the packets the server counted, and all 10 must come back with
        // none lost.
        assertEquals(server.packets.get(), result.getPacketsSent());
        assertEquals(10, result.getPacketsReceived());
        assertEquals(0, result.getPacketsLost());
        // Loose bounds for loopback: every latency is above 0 and below 1000.
        assertTrue(result.getMinLatency() > 0 && result.getMaxLatency() < 1000);
        assertEquals("127.0.0.1", result.getServerAddresses());
        assertTrue(result.getEvents().contains("START") && result.getEvents().contains("STOP"));
    }

    @Test
    public void picksTheServerNearestTheLastFixAndAnUnknownNameIsADnsError() {
        ArrayList<ServerLocation> servers = new ArrayList<>();
        servers.add(new ServerLocation(51.5, -0.1, "127.0.0.1"));
        servers.add(new ServerLocation(40.7, -74.0, "no-such-host.invalid"));
        location.updateLocation(new GeoLocation(48.9, 2.3, System.currentTimeMillis()));
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), run(new ServerResponseTestConfig(servers, "no-such-host.invalid", 5, 64, 10, 5000)).getStatus());
        // The server counted exactly the 5 packets of this run.
        assertEquals(5, server.packets.get());
        reported.clear();
        // From 40.0, -75.0 the unresolvable entry is nearer, giving DNS_ERROR even though the
        // config's own server is 127.0.0.1.
        location.updateLocation(new GeoLocation(40.0, -75.0, System.currentTimeMillis()));
        assertEquals(ServerResponseStatus.DNS_ERROR.getValue(), run(new ServerResponseTestConfig(servers, "127.0.0.1", 5, 64, 10, 5000)).getStatus());
    }
}
