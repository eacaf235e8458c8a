package locator;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.config.TaskInfo;
import app.config.TaskSchedule;
import app.telemetry.ServerResponseStatus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;

/** A configured task's job, scheduled and run through the SDK's entry, reports its result to the result endpoint. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SpeedTestServer server;

    @Before
    public void setUp() throws Exception {
        server = SpeedTestServer.start();
        System.setProperty("speed.server.udp.port", Integer.toString(server.udpPort()));
        System.setProperty("result.endpoint.url", server.url("/results"));
    }

    @After
    public void tearDown() {
        System.clearProperty("speed.server.udp.port");
        System.clearProperty("result.endpoint.url");
        server.stop();
    }

    @Test
    public void aDueTaskRunsItsServerResponseJobAndPostsTheResult() throws Exception {
        SdkServiceLocator.updateConfigJson(app, "{\"trigger_configs\":[],\"tasks\":[{\"name\":\"probe\",\"data_endpoint\":\"\","
                + "\"jobs\":[\"THROUGHPUT_SERVER_RESPONSE\",\"NO_SUCH_JOB\"],\"schedule\":{\"initial_delay_ms\":60000}}]}").get();
        SdkServiceLocator.scheduleTask(app, 1L, "probe", "", new TaskSchedule(5000L), "").get();
        long id = 0;
        for (TaskInfo task : SdkServiceLocator.taskStore().getTasks()) if (task.getName().equals("probe")) id = task.getId();

        SdkServiceLocator.instance(app).jobScheduler().onJobDue(id);
        for (int i = 0; i < 200 && server.results.isEmpty(); i++) Thread.sleep(50);
        assertEquals("the unknown job name is dropped: one result", 1, server.results.size());
        JSONObject body = new JSONObject(server.results.get(0));
        assertEquals("THROUGHPUT_SERVER_RESPONSE", body.getString("jobType"));
        assertEquals(ServerResponseStatus.COMPLETED.getValue(), body.getInt("status"));
        assertEquals(10, body.getInt("packetsReceived"));
    }
}
