/*
 * Runs the throughput upload job built by JobFactory against a local SpeedTestServer and checks
 * the one result that reaches the reporter lambda. The factory gets a config supplier that returns
 * the same upload settings for every task, and a reporter that unwraps each TaskJobResult into a
 * local list. execute then drives the job, and the assertions compare the result's figures with
 * the byte count the server itself kept. The server is started before the try and stopped in
 * finally, so a failed assertion still shuts it down.
 */
package app.throughput;

import static org.junit.Assert.assertEquals;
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
import app.state.UploadJobResult;
import com.google.android.exoplayer2.JobDependencies;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;

/** The upload job made by JobFactory, uploading to the stand-in: its figures match what the server received. */
@RunWith(RobolectricTestRunner.class)
public class ThroughputUploadJobTest {
    @Test
    public void reportsTheBytesTheServerReceivedOnce() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        try {
            List<Object> reported = new ArrayList<>();
            JobDependencies dependencies = new JobDependencies();
            dependencies.i = new MeasurementHelper();
            dependencies.m = new MeasurementHelper();
            // Points the upload at the server's /upload path; the 600 and 2 are passed to
            // ThroughputTestConfig as given.
            ThroughputTestConfig upload = new ThroughputTestConfig(server.url("/upload"), 600, 2);
            // The last two lambdas are all the job sees of configuration and reporting: every task
            // name maps to the same JobConfig, and each reported result is unwrapped and collected
            // so the test can count reports.
            JobFactory factory = new JobFactory((Application) RuntimeEnvironment.getApplication(), dependencies, new MeasurementHelper(),
                    new JobIdFactory() { }, new EventRecorder(), new ContinuousNetworkDetector(), new ServiceStateDetector(),
                    new LocationRepository(), new ConnectionRepository(),
                    task -> new JobConfig(new JobTestConfig(new IcmpTestConfig(), new ServerResponseTestConfig(), upload)),
                    (jobType, result) -> reported.add(((TaskJobResult) result).getResult()));
            // The assertions read the list straight after this call, so they rely on execute
            // having reported its result before it returns.
            factory.createJob("THROUGHPUT_UPLOAD", "upload-task").execute(5L, "upload-task", server.url("/results"), false);
            assertEquals("reported once", 1, reported.size());
            UploadJobResult result = (UploadJobResult) reported.get(0);
            assertEquals("THROUGHPUT_UPLOAD", result.getTestType());
            assertEquals(Integer.valueOf(200), result.getResponseStatus());
            assertTrue(result.getSentCount() > 0);
            // The sent count must equal exactly what the server counted, so bytes counted but not
            // delivered, or counted twice, fail here; the received count is held to the same
            // figure.
            assertEquals(Long.valueOf(server.bytesReceived.get()), result.getSentCount());
            assertEquals(result.getSentCount(), result.getReceivedCount());
            // An empty JSON array string means the job recorded no errors.
            assertEquals("[]", result.getErrors());
            assertTrue(new JSONArray(result.getMeasurements()).length() > 0);
            assertTrue(result.getAggMaxThroughput() > 0 && result.getAggAverageThroughput() > 0);
        } finally {
            server.stop();
        }
    }
}
