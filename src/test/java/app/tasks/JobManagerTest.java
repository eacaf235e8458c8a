/*
 * Runs a whole speed test through JobManager against a local SpeedTestServer and checks the
 * listener's calls and figures. The listener records each callback in the order it arrives and
 * parses each task result as JSON. The download and upload byte counts are then compared with what
 * the server itself counted.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.measure.MeasurementHelper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;

/** The speed test's ping, download and upload against the stand-in: the listener's figures are what the server saw. */
@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {
    @Test
    public void runsPingDownloadAndUploadAndHandsTheirResultsOn() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        List<String> calls = new ArrayList<>();
        List<JSONObject> results = new ArrayList<>();
        try {
            // The download result's bytes must equal the 200000 passed here, and also the server's
            // sent count.
            new JobManager(RuntimeEnvironment.getApplication(), new MeasurementHelper(), server.url(""), 3, 200_000, 300)
                    .runSpeedTest("speed-test", new JobListener() {
                        @Override public void onTaskStarted(long time, String taskName) { calls.add("started " + taskName); }
                        @Override public void onResultParsed(long time, String taskName, String taskResult) {
                            calls.add(taskName);
                            try { results.add(new JSONObject(taskResult)); } catch (Exception e) { throw new AssertionError(e); }
                        }
                        @Override public void onUploadJobDone(long time, String jobType, String result) { calls.add("upload done"); }
                        @Override public void onTaskFailed(long time, String taskName) { calls.add("failed"); }
                    });
            // The order must be start, latency, download, upload, then upload done; a failed task
            // would add "failed" and break the match.
            assertEquals(List.of("started speed-test", "LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "upload done"), calls);
            assertTrue(results.get(0).getDouble("latency") > 0);
            assertEquals(200_000, results.get(1).getLong("bytes"));
            assertEquals(server.bytesSent.get(), results.get(1).getLong("bytes"));
            assertEquals(server.bytesReceived.get(), results.get(2).getLong("bytes"));
            assertTrue(results.get(2).getDouble("speed") > 0);
        } finally {
            server.stop();
        }
    }
}
