/*
 * Drives the VIDEO job built by JobFactory against a local VideoServer and checks what the
 * reporter collects after a successful play, after a cancel, after an id that cannot be resolved
 * and after weighted choices among config items. Each test gets a fresh server from start and
 * stops it in stop. The reported list and the reporter field belong to the instance, and JUnit
 * makes a new instance per test, so they do not carry over between tests. run builds a factory
 * around the given VideoConfig, executes the job on its own thread and keeps advancing the
 * Robolectric main looper until that thread ends, so work posted to the main looper can progress
 * while the job waits.
 */
package app.throughput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.config.VideoConfig;
import app.config.VideoConfigItem;
import app.core2.LocationRepository;
import app.database.statement.EventRecorder;
import app.factory.JobFactory;
import app.job.Job;
import app.jobs.JobIdFactory;
import app.measure.MeasurementHelper;
import app.network.detector.ContinuousNetworkDetector;
import app.network.detector.ServiceStateDetector;
import app.network.state.ConnectionRepository;
import app.results.TestResultEvent;
import app.video.ManifestType;
import app.report.ReportMapper;
import app.video.SourceDependencies;
import com.google.android.exoplayer2.JobDependencies;
import io.sentry.hints.LambdaMapper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import mappers.JobResultDataMapper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;
import videoserver.VideoServer;

/** The video job made by JobFactory, resolving and playing a stream from the video stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTestJobTest {
    private VideoServer server;
    private final List<Object> reported = new ArrayList<>();
    /**
     * Not final, so a test can swap in another reporter; run reads this field when it builds the
     * factory, so a swap applies only to runs started afterwards.
     */
    private JobResultReporter reporter = (jobType, result) -> reported.add(((TaskJobResult) result).getResult());

    @Before
    public void start() throws Exception {
        server = VideoServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds an item with the given weight and video id; every other argument stays fixed, so
     * tests differ only in these two.
     */
    private static VideoConfigItem youtube(int probability, String videoId) {
        return new VideoConfigItem(probability, "ADAPTIVE", videoId, "youtube", ManifestType.DASH, -1);
    }

    private VideoConfig config(VideoConfigItem... items) {
        // Only the items and the video-info URL vary between tests; the URL points at the server's
        // /get_video_info path with a %s slot for the id. The adaptive configuration is copied
        // from a default VideoConfig.
        return new VideoConfig(Arrays.asList(items), 20000, 30000, 30000, 30000, 30000, 40000, false, 0,
                server.base() + "/get_video_info?video_id=%s", "", null, "", "", "", 2500, 50000, 2500, 5000, new VideoConfig().getAdaptiveConfiguration());
    }

    /** Runs the job as a task does, on its own thread, while the main looper's clock moves on. */
    private BaseJob run(VideoConfig config) throws Exception {
        return run(config, false);
    }

    /** With cancel, the job is cancelled once the player has asked for the manifest. */
    private BaseJob run(VideoConfig config, boolean cancel) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SourceDependencies presenter = new SourceDependencies();
        presenter.setMeasurementHelper(new MeasurementHelper(app));
        JobDependencies dependencies = new JobDependencies();
        dependencies.a = app;
        dependencies.d = presenter;
        dependencies.i = new MeasurementHelper();
        dependencies.k = (ThreadFactory) Thread::new;
        dependencies.m = new MeasurementHelper();
        // The supplier gives every task the same JobConfig wrapping the given video settings, and
        // the current reporter field is captured here.
        JobFactory factory = new JobFactory(app, dependencies, new MeasurementHelper(), new JobIdFactory() { }, new EventRecorder(),
                new ContinuousNetworkDetector(), new ServiceStateDetector(), new LocationRepository(), new ConnectionRepository(),
                task -> new JobConfig(new JobTestConfig(), new VideoTestSettings(config)),
                reporter);
        Job job = factory.createJob("VIDEO", "video-task");
        // The job runs off the test thread so this thread can keep advancing the main looper. A
        // checked exception is rethrown unchecked, which ends the thread without passing the
        // failure to the test, so a failing job shows up only through the assertions that follow.
        Thread runner = new Thread(() -> {
            try {
                job.execute(3L, "video-task", "", false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        runner.start();
        // Waits at most 60 seconds of real time; the loop ends sooner as soon as the runner thread
        // finishes.
        long end = System.currentTimeMillis() + 60000;
        while (runner.isAlive() && System.currentTimeMillis() < end) {
            // Cancels only after the server has logged the manifest request, so the cancel lands
            // after loading has begun; clearing the flag keeps it to a single cancel call.
            if (cancel && server.requests.contains("GET /media/manifest.mpd")) {
                job.cancel(3L, "video-task");
                cancel = false;
            }
            // Each pass moves the main looper's clock on by 10 ms and runs whatever came due, then
            // sleeps 10 ms of real time so the runner thread can post more work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A job still running at the deadline fails here, rather than being left alive into the
        // next test.
        assertFalse("the job ended", runner.isAlive());
        return (BaseJob) job;
    }

    @Test
    public void playsTheStreamTheSourceResolvesAndReportsItOnce() throws Exception {
        // A single item with positive weight is the only candidate, so the id abc is the one
        // resolved.
        BaseJob job = run(config(youtube(100, "abc")));

        assertEquals("reported once", 1, reported.size());
        TestResultEvent result = (TestResultEvent) reported.get(0);
        String manifest = server.base() + "/media/manifest.mpd";
        assertEquals("VIDEO", result.getJobType());
        assertEquals("YOUTUBE", result.getPlatform());
        assertEquals(manifest, result.getPResource());
        assertEquals("ADAPTIVE", result.getPRequestedQuality());
        assertEquals("127.0.0.1", result.getPHost());
        assertEquals("127.0.0.1", result.getPIp());
        assertTrue(result.getPDashExists());
        assertEquals("EXO-PLAYER-API", result.getPInterface());
        assertTrue(server.requests.toString(), server.requests.contains("GET /media/manifest.mpd"));
        System.out.println("VIDEO result: " + result);
        // the manifest's two seconds were played (no decoder here, so no video track was loaded)
        assertEquals(2000, result.getPDuration());
        assertEquals(0, result.getPErrors());
        // Time to first byte must be non-negative and no later than the time-byte figure.
        assertTrue(result.getPTimeToFirstByteMs() >= 0 && result.getPTimeByteMs() >= result.getPTimeToFirstByteMs());
        assertTrue("the manifest's bytes", result.getSizeOfTransferredBytes() > 0);
        String events = job.getEvents();
        // Each event name is searched for in quotes within the job's event string, so it must
        // appear as a quoted value; their order is not checked.
        for (String name : Arrays.asList("START_INITIALISATION", "VIDEO_INFO", "LOAD_COMPLETED", "PLAYBACK_STATE_CHANGED", "IS_PLAYING_CHANGED", "VIDEO_TEST_COMPLETED")) {
            assertTrue(name + " in " + events, events.contains("\"" + name + "\""));
        }
    }

    @Test
    public void aJobCancelledWhilePlayingIsReportedOnce() throws Exception {
        // Only the count is checked: a job cancelled while the player runs must still report
        // exactly once.
        run(config(youtube(100, "abc")), true);
        assertEquals("reported once", 1, reported.size());
    }

    @Test
    public void aVideoTheSourceCannotResolveEndsAsEmptyUrlAndIsReportedSo() throws Exception {
        // The id zzz cannot be resolved, so the job ends with EMPTY_URL, and the list holds that
        // bare value rather than a TestResultEvent.
        run(config(youtube(100, "zzz")));
        assertEquals(Collections.singletonList("EMPTY_URL"), reported);

        SpeedTestServer results = SpeedTestServer.start();
        try {
            // The second run swaps in a JobResultDataMapper that sends the report to a separate
            // SpeedTestServer's /results path, so the same failure can be checked as the JSON body
            // that server records.
            reporter = new JobResultDataMapper(new ReportMapper(new LambdaMapper(result -> result), 0), null, results.url("/results"));
            run(config(youtube(100, "zzz")));
        } finally {
            results.stop();
        }
        // The first recorded body carries the job name, the failure, and the task name and id that
        // run passes to execute.
        JSONObject report = new JSONObject(results.results.get(0));
        assertEquals("VIDEO", report.getString("NAME"));
        assertEquals("EMPTY_URL", report.getString("failure"));
        assertEquals("video-task", report.getString("taskName"));
        assertEquals(3L, report.getLong("taskId"));
    }

    @Test
    public void theWeightPickStaysWithinTheWeightsAndNeverPicksAZeroWeight() throws Exception {
        // weights summing to 30: every roll picks one of the weighted items (was index -1 above 30)
        VideoConfig config = config(youtube(0, "never"), youtube(10, "zzz1"), youtube(20, "zzz2"));
        // Both weighted ids are unresolvable, so all six runs must report EMPTY_URL; a pick of the
        // zero-weight item would also give EMPTY_URL, so the request log check below is what
        // catches it.
        for (int i = 0; i < 6; i++) {
            run(config);
        }
        assertEquals(Collections.nCopies(6, "EMPTY_URL"), reported);
        assertFalse(server.requests.toString().contains("never"));

        // Starts the list afresh, so the next assertion sees only the two runs below.
        reported.clear();
        // A list whose only weight is zero and an empty list both end as NO_VIDEO_CONFIG.
        run(config(youtube(0, "never")));
        run(config());
        assertEquals(Arrays.asList("NO_VIDEO_CONFIG", "NO_VIDEO_CONFIG"), reported);
    }
}
