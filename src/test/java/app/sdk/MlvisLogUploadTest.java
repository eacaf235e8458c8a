/*
 * Exercises the MLVis log path from raw log file to HTTPS post against a local UploadReceiver.
 * setUp creates the logs directory, starts the receiver and swaps the process-wide HTTPS socket
 * factory for the receiver's; tearDown restores the factory before stopping the receiver. export
 * writes comma-separated log objects to mlvis.log and has ComponentHub turn them into mlvis.json.
 * That exported file feeds SdkInitializer.uploadMlvisFile, whose post, hash and zip contents are
 * then read back from the receiver.
 */
package app.sdk;

import android.app.Application;

import androidx.fragment.app.PlatformUtils;

import app.config.UploadConfig;
import app.core2.ActiveConfig;
import app.core2.ConfigRepository;
import app.core2.MeasurementSettings;
import app.core2.NrStateConfig;
import app.core2.ReportSettings;
import app.core2.TaskRulesConfig;
import app.core2.TriggerRules;
import app.crash.CrashReporter;
import app.device.DeviceSdk;
import app.hub.ComponentHub;
import app.measure.MeasurementHelper;
import app.telemetry.DispatchHelper;
import device.DeviceInstallationFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import upload.UploadReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Export of the MLVis log (ComponentHub) and its upload (SdkInitializer) to the upload receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MlvisLogUploadTest {
    private Application app;
    private File logs;
    private UploadReceiver receiver;
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        logs = new File(app.getFilesDir(), "logs");
        logs.mkdirs();
        // Port 0 is passed to start, and the tests only ever use receiver.url(...), so no fixed
        // port is assumed.
        receiver = UploadReceiver.start(0);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory is process-wide, so it is saved first. Without the restore in
        // tearDown, later tests in the same JVM would keep using the receiver's factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(receiver.clientSocketFactory());
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        receiver.stop();
    }

    private ConfigRepository config(UploadConfig upload) {
        // "extended" is the report value the export's device block is later expected to show. The
        // upload config is the one input that varies, and it is null where no upload should
        // happen.
        return new ConfigRepository(new ActiveConfig(new TaskRulesConfig(new TriggerRules(Collections.emptyList())),
                new MeasurementSettings(new ReportSettings("extended"), new NrStateConfig(Collections.emptyList())), upload));
    }

    private File export(String logLines) throws Exception {
        File in = new File(logs, "mlvis.log");
        // The log holds objects separated by commas, with no enclosing brackets. The export has to
        // wrap them into an array, so {"a":1},{"b":2} becomes a logs array of length 2.
        Files.write(in.toPath(), logLines.getBytes(StandardCharsets.UTF_8));
        File out = new File(logs, "mlvis.json");
        new ComponentHub(new DeviceInstallationFactory(app), config(null), new DeviceSdk(), new CrashReporter())
                .exportMlvisLog(out, in);
        return out;
    }

    @Test
    public void exportWritesTheDeviceBlockAndTheLogs() throws Exception {
        JSONObject exported = new JSONObject(new String(Files.readAllBytes(export("{\"a\":1},{\"b\":2}").toPath()), StandardCharsets.UTF_8));
        // Two comma-separated objects in the log give two array entries, and the second keeps its
        // field b.
        assertEquals(2, exported.getJSONArray("logs").length());
        assertEquals(2, exported.getJSONArray("logs").getJSONObject(1).getInt("b"));
        JSONObject device = exported.getJSONObject("device");
        assertEquals("87.5.0", device.getString("sdkVersion"));
        assertEquals("extended", device.getString("report"));
        assertEquals(app.getPackageName(), device.getString("packageName"));
        // The id is compared with one from a fresh factory, so create() must yield the same
        // resettable id for the same app each time.
        assertEquals(new DeviceInstallationFactory(app).create().getResettableId(), device.getString("resettableId"));
    }

    @Test
    public void logsThatAreNotJsonWriteNoExportAndAreReported() throws Exception {
        // An unterminated object fails to parse. No mlvis.json is written, not even a partial one,
        // and the failure is logged under CrashReporter.TAG instead of thrown.
        assertFalse(export("{\"a\":").exists());
        assertTrue(ShadowLog.getLogsForTag(CrashReporter.TAG).stream()
                .anyMatch(l -> l.msg.equals("Failed to convert Mlvis log messages to JSON Array")));
    }

    @Test
    public void uploadPostsTheZippedExportAndDeletesTheZipOn200() throws Exception {
        File exported = export("{\"a\":1}");
        // The report name and the receiver URL given here are the values later read back from the
        // post.
        UploadConfig upload = new UploadConfig(1 << 20, 10, "MLVisLogs", "warning", receiver.url("/v2/upload.php"), true);
        PlatformUtils utils = new PlatformUtils();
        new SdkInitializer(app, config(upload), new DeviceInstallationFactory(app), new MeasurementHelper(),
                new DispatchHelper(app), new CrashReporter(), utils).uploadMlvisFile(exported);

        // The list is read as soon as uploadMlvisFile returns, so the upload has to complete
        // within that call; exactly one post is expected.
        List<UploadReceiver.Upload> received = receiver.received();
        assertEquals(1, received.size());
        UploadReceiver.Upload post = received.get(0);
        assertEquals("/v2/upload.php", post.path);
        assertEquals("MLVisLogs", post.part("report"));
        assertEquals(app.getPackageName(), post.part("packagename"));
        String id = new DeviceInstallationFactory(app).create().getResettableId();
        assertEquals(id, post.part("resettableid"));
        // The zip arrives as the raw bytes of the uploadedfilelocation part. It is copied to a
        // temporary file because logFileHash takes a File.
        byte[] zip = post.parts.get("uploadedfilelocation");
        File copy = File.createTempFile("received", ".zip");
        Files.write(copy.toPath(), zip);
        // The hash part must equal logFileHash over the received zip, computed with the
        // installation's salt and resettable id.
        assertEquals(PlatformUtils.logFileHash(copy, new DeviceInstallationFactory(app).create().getHashSalt(), id), post.part("hash"));
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = entries.getNextEntry();
            assertEquals("mlvis.json", entry.getName());
            JSONObject sent = new JSONObject(new String(entries.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(1, sent.getJSONArray("logs").getJSONObject(0).getInt("a"));
            // A null second entry proves the zip holds only mlvis.json.
            assertNull(entries.getNextEntry());
        }
        // After the 200 reply the zip built in the logs directory is gone, which is the only check
        // of that deletion.
        assertFalse(new File(logs, "mlvis.zip").exists());
    }

    @Test
    public void anUploadWithoutUploadConfigIsReportedNotThrown() throws Exception {
        new SdkInitializer(app, config(null), new DeviceInstallationFactory(app), new MeasurementHelper(),
                new DispatchHelper(app), new CrashReporter(), new PlatformUtils()).uploadMlvisFile(export("{\"a\":1}"));
        // With no upload config nothing is posted. uploadMlvisFile still returns normally, and the
        // failure appears only in the log.
        assertTrue(receiver.received().isEmpty());
        assertTrue(ShadowLog.getLogsForTag(CrashReporter.TAG).stream()
                .anyMatch(l -> l.msg.equals("Failed to upload mlvis zip file")));
    }
}
