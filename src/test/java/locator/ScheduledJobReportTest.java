/*
 * Runs whole tasks through SdkServiceLocator against a local SpeedTestServer and VideoServer, then
 * reads the JSON bodies the server collected at /results. setUp points the UDP port and result URL
 * system properties at the server, and tearDown clears them and stops both servers. The first test
 * installs a config JSON with one task, probe, listing seven job names, fires it with
 * jobScheduler().onJobDue, and polls until six results arrive, keying each by its NAME. The second
 * schedules a custom task and waits for its first posted result.
 */
package locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.config.TaskInfo;
import app.config.TaskSchedule;
import app.telemetry.ServerResponseStatus;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;
import videoserver.VideoServer;

/**
 * A config JSON's tasks, run through the SDK's entry when due: each job gets its section's settings
 * and reports its result, with its task, to the result endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SpeedTestServer server;
    private VideoServer video;

    @Before
    public void setUp() throws Exception {
        server = SpeedTestServer.start();
        video = VideoServer.start();
        // Both properties are set before any job runs, so each job reads this server's UDP port
        // and result URL.
        System.setProperty("speed.server.udp.port", Integer.toString(server.udpPort()));
        System.setProperty("result.endpoint.url", server.url("/results"));
    }

    @After
    public void tearDown() {
        System.clearProperty("speed.server.udp.port");
        System.clearProperty("result.endpoint.url");
        server.stop();
        video.stop();
    }

    private static String task(String name, String jobs) {
        // Every task built here waits one minute before its first run, so the run checked below is
        // the one the test starts with onJobDue.
        return "{\"name\":\"" + name + "\",\"jobs\":[" + jobs + "],\"schedule\":{\"initial_delay_ms\":60000}}";
    }

    @Test
    public void eachDueTaskRunsItsJobsWithTheirSectionsAndPostsEveryResultWithItsTask() throws Exception {
        // The opening of a video item. The config string closes it with the resource "abc".
        String item = "{\"probability\":100,\"quality\":\"ADAPTIVE\",\"routine\":\"youtube\",\"manifest\":\"dash\",\"resource\":";
        // Consent comes first, and get() waits until the command has finished.
        SdkServiceLocator.setCollectionConsent(app, true).get();
        // The recipe asks for throughput_udp.packetsReceived > 9. With ten UDP packets echoed
        // back, 10 > 9 holds.
        SdkServiceLocator.updateConfigJson(app, "{\"config\":{"
                + "\"icmp\":{\"host\":\"127.0.0.1\",\"count\":2,\"interval_ms\":200},"
                + "\"udp\":{\"host\":\"127.0.0.1\",\"packet_count\":10,\"packet_size\":64,\"interval_ms\":10,\"timeout_ms\":5000},"
                + "\"upload\":{\"url\":\"" + server.url("/upload") + "\",\"timeout_ms\":500},"
                + "\"video\":{\"items\":[" + item + "\"abc\"}],\"video_info_url\":\"" + video.base() + "/get_video_info?video_id=%s\"},"
                + "\"recipes\":[{\"all_of\":[{\"path\":\"throughput_udp.packetsReceived\",\"operator\":\">\",\"value\":9}],"
                + "\"result\":{\"position\":0,\"payload\":{\"advice\":\"udp fine\"}}}],"
                + "\"tasks\":[" + task("probe", "\"THROUGHPUT_ICMP\",\"THROUGHPUT_SERVER_RESPONSE\",\"THROUGHPUT_UPLOAD\",\"THROUGHPUT_UDP\","
                + "\"VIDEO\",\"NO_SUCH_JOB\",\"CONNECTIVITY_ASSISTANT\"") + "]}}").get();
        Map<String, Long> ids = new HashMap<>();
        // Task ids are looked up by name from the stored tasks, because the config JSON gives
        // none.
        for (TaskInfo task : SdkServiceLocator.taskStore().getTasks()) ids.put(task.getName(), task.getId());

        SdkServiceLocator.instance(app).jobScheduler().onJobDue(ids.get("probe"));
        // Up to 3000 passes, each advancing the main looper by 10 ms and sleeping 10 ms, about 30
        // s at most. The loop ends once six results are stored.
        for (int i = 0; i < 3000 && server.results.size() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Seven job names are listed and NO_SUCH_JOB produces no result, so six are expected.
        assertEquals("one result a job, the unknown job name dropped", 6, server.results.size());
        Map<String, JSONObject> byJob = new HashMap<>();
        for (String result : server.results) {
            JSONObject body = new JSONObject(result);
            assertEquals("probe", body.getString("taskName"));
            assertEquals((long) ids.get("probe"), body.getLong("taskId"));
            // Bodies are keyed by NAME. Each must carry the probe task's name and id.
            byJob.put(body.getString("NAME"), body);
        }
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), byJob.get("THROUGHPUT_ICMP").getInt("status"));
        assertEquals(2, byJob.get("THROUGHPUT_ICMP").getInt("packetsSent"));
        assertEquals(10, byJob.get("THROUGHPUT_SERVER_RESPONSE").getInt("packetsReceived"));
        assertEquals(200, byJob.get("THROUGHPUT_UPLOAD").getInt("responseStatus"));
        assertTrue(byJob.get("THROUGHPUT_UPLOAD").getLong("sentCount") > 0);
        JSONObject udp = byJob.get("THROUGHPUT_UDP");
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), udp.getInt("status"));
        assertEquals(10, udp.getInt("packetsSent"));
        assertEquals(10, udp.getInt("packetsReceived"));
        // The server counts twenty datagrams, twice the ten the UDP job reports sending.
        assertEquals(20, server.packets.get());
        // The VIDEO result holds a manifest URL on the video server, not the configured id abc.
        assertEquals(video.base() + "/media/manifest.mpd", byJob.get("VIDEO").getString("pResource"));
        // The recipe matched, so its payload is reported.
        assertEquals("[{\"advice\":\"udp fine\"}]", byJob.get("CONNECTIVITY_ASSISTANT").getJSONArray("ASSISTANT_JOB_RESULT").toString());
    }

    @Test
    public void aCustomTaskForAJobNameRunsThatJobAndPostsItsResult() throws Exception {
        SdkServiceLocator.setCollectionConsent(app, true).get();
        // No configured task has this type: a custom task runs the named job when the screen is on.
        SdkServiceLocator.scheduleTask(app, 3L, "probe", "THROUGHPUT_SERVER_RESPONSE", new TaskSchedule(), "").get();
        // Polls every 50 ms, for up to about 10 s, until the first result arrives.
        for (int i = 0; i < 200 && server.results.isEmpty(); i++) Thread.sleep(50);
        assertEquals("THROUGHPUT_SERVER_RESPONSE", new JSONObject(server.results.get(0)).getString("jobType"));
    }
}
