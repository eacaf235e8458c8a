/*
 * Runs a whole speed test against a local SpeedTestServer whose URL is passed through the
 * speed.server.url system property. A TestEngine listener records each stage, and the test waits
 * up to 30 s for UPLOAD_FINISHED. It checks the order of the five stages, that the byte counts
 * match what the server sent and received, and that the completed jobs came in order. The finally
 * block clears the property and stops the server even when an assertion fails.
 */
package speedtest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.TestEngine;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import model.SpeedTestResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedserver.SpeedTestServer;
import state.TestStage;

/** A whole speed test through the use case: the job listener turns JobManager's results into stages and figures. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestUseCaseTest {
    @Test
    public void runsATestAndReportsEachStage() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        System.setProperty("speed.server.url", server.url(""));
        // Copy-on-write because the listener adds stages from other threads while the test reads
        // the list.
        List<TestStage> stages = new CopyOnWriteArrayList<>();
        try {
            SpeedTestUseCase useCase = new SpeedTestUseCase(RuntimeEnvironment.getApplication());
            // The listener records only the stage and ignores the result passed with it.
            TestEngine engine = new TestEngine((state, result) -> stages.add(state));
            useCase.start(engine);
            long end = System.currentTimeMillis() + 30_000;
            while (!stages.contains(TestStage.UPLOAD_FINISHED) && System.currentTimeMillis() < end) Thread.sleep(50);
            // Started, latency, download, upload, upload done.
            assertEquals(List.of(TestStage.PING_RUNNING, TestStage.PING_RUNNING, TestStage.DOWNLOAD_RUNNING), stages.subList(0, 3));
            // Exactly five stages. The first two are both PING_RUNNING, one for the start and one
            // for latency, so no stage is repeated or left out.
            assertEquals(5, stages.size());
            assertEquals(TestStage.UPLOAD_RUNNING, stages.get(3));
            assertEquals(TestStage.UPLOAD_FINISHED, stages.get(4));
            SpeedTestResult result = engine.getController().getViewModel().getTestState().getSpeedTestResult();
            assertTrue(result.getHasPing() && result.getHasDownload() && result.getHasUpload());
            // The download bytes must equal what the server sent, and the upload bytes what it
            // received.
            assertEquals(server.bytesSent.get(), result.getDownloadBytes());
            assertEquals(server.bytesReceived.get(), result.getUploadBytes());
            assertTrue(result.getDownloadSpeed() > 0 && result.getUploadSpeed() > 0);
            assertEquals(List.of("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), engine.getController().getCompletedJobs());
        } finally {
            System.clearProperty("speed.server.url");
            server.stop();
        }
    }
}
