/*
 * Drives HttpDownloader against a local SpeedTestServer that is started before each test and
 * stopped after it. The listener records every outcome and the last progress byte count, so a test
 * can assert how many results one download call delivers and what they are. The request path picks
 * the server's behaviour: a body of a given size, a set number of failures before success, or a
 * missing page.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.connection.ByteResult;
import app.connection.ConnectionErrorType;
import app.connection.ConnectionEventListener;
import app.connection.ErrorResult;
import app.measure.MeasurementHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import speedserver.SpeedTestServer;
import util.DownloadOutcome;

/** HTTP download against the speed-test stand-in: the body, errors, and the retry path. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
    private SpeedTestServer server;
    /**
     * Collects outcomes in call order; each download call is expected to add exactly one.
     */
    private final List<DownloadOutcome> outcomes = new ArrayList<>();
    /**
     * Keeps only the latest progress value, which the full-body test expects to equal the body
     * size.
     */
    private int lastProgress;
    private HttpDownloader downloader;

    @Before
    public void setUp() throws Exception {
        server = SpeedTestServer.start();
        downloader = new HttpDownloader(new MeasurementHelper());
        downloader.setListener(new ConnectionEventListener() {
            @Override public void onProgress(int bytes) { lastProgress = bytes; }
            @Override public void onResult(DownloadOutcome result) { outcomes.add(result); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsTheBodyTheServerSent() {
        // The third argument is the attempt count to start from, as the give-up test shows by
        // passing 7.
        downloader.download(server.url("/download?bytes=150000"), new HashMap<>(), 0);
        assertEquals(1, outcomes.size());
        assertEquals(150000, ((ByteResult) outcomes.get(0)).getBytes().length);
        assertEquals(server.bytesSent.get(), 150000);
        assertEquals(150000, lastProgress);
    }

    @Test
    public void retriesAServerThatFailsFirstThenGetsTheBody() {
        // The server fails the first two requests, so the body arrives on the third attempt and
        // still only one outcome is reported.
        downloader.download(server.url("/fail/2?bytes=1000"), new HashMap<>(), 0);
        assertEquals(1, outcomes.size());
        assertEquals(1000, ((ByteResult) outcomes.get(0)).getBytes().length);
        assertEquals(2, server.failures.get());
    }

    @Test
    public void givesUpAfterFourAttemptsAndAStartAboveThreeStopsToo() {
        downloader.download(server.url("/fail/100"), new HashMap<>(), 0);
        downloader.download(server.url("/fail/100"), new HashMap<>(), 7);
        assertEquals(2, outcomes.size());
        assertSame(ConnectionErrorType.UNKNOWN_ERROR, outcomes.get(0));
        assertSame(ConnectionErrorType.UNKNOWN_ERROR, outcomes.get(1));
        // The first call makes four failing attempts from 0, so at least five failures means the
        // call starting at 7 still reached the server at least once.
        assertTrue(server.failures.get() >= 5);
    }

    @Test
    public void aMissingPageIsAnErrorResult() {
        downloader.download(server.url("/missing"), new HashMap<>(), 0);
        assertEquals(1, outcomes.size());
        // A missing path yields an ErrorResult, not the UNKNOWN_ERROR constant reported when
        // retries run out.
        assertTrue(outcomes.get(0) instanceof ErrorResult);
    }
}
