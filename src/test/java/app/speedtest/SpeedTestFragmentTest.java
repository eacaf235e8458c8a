/*
 * Opens the main screen against a local SpeedTestServer, whose base URL reaches the app through
 * the speed.server.url system property, then drives the speed-test fragment with clicks and looper
 * idling. runUntilDone waits for TestStage.COMPLETED by alternating Robolectric idling with real
 * sleeps. assertResultShown then compares the three circles and buttons with the row just saved in
 * SpeedTestDatabase. Other tests cover the 5G name from telephony display info, the data-usage
 * warning counted from recent results on mobile, and a server stopped before Start.
 */
package app.speedtest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.time.Duration;
import java.util.Locale;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import app.rating.PerformanceLevel;
import app.result.AppChoice;
import app.result.SpeedTestResult;
import app.speedtest.data.AppChoiceDao;
import remoteconfig.RemoteConfigRepositoryTest;
import speedserver.SpeedTestServer;
import state.TestStage;

/** The speed-test tab of the main screen: Start runs a whole test against the stand-in server, and so does Test again. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {
    private SpeedTestServer server;

    @After
    public void tearDown() {
        // The property is cleared so a later test does not start with this test's server address.
        System.clearProperty("speed.server.url");
        if (server != null) server.stop();
        if (SpeedTestDatabase.instance != null) SpeedTestDatabase.instance.close();
        // Closing and nulling the static instance means the next getInstance opens the database
        // again, instead of reusing this test's open one.
        SpeedTestDatabase.instance = null;
    }

    private SpeedTestFragment openTab() throws Exception {
        server = SpeedTestServer.start();
        // The property must be set before the activity is built, because the fragment is created
        // during setup().
        System.setProperty("speed.server.url", server.url(""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup, so the fragment is in mainContainer before it
        // is looked up.
        shadowOf(getMainLooper()).idle();
        return (SpeedTestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private void runUntilDone(SpeedTestFragment fragment) throws InterruptedException {
        // The test starts 800 ms after the click; until then a later test still reads COMPLETED.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Thirty seconds of wall time caps the wait; if the test never completes, the assertion
        // below fails instead of the loop hanging.
        long end = System.currentTimeMillis() + 30_000;
        while (fragment.getTestState() != TestStage.COMPLETED && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sleep gives other threads real time between idles, while the paused looper
            // advances 100 ms per pass.
            Thread.sleep(20);
        }
        // Two more seconds let anything posted after the state change run before the caller's
        // assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TestStage.COMPLETED, fragment.getTestState());
    }

    // The saved figures in the three circles, each shown under its header (Download, Upload, Ping); the buttons on the screen.
    private static void assertResultShown(SpeedTestFragment fragment, SpeedTestResult saved) {
        // Speeds are stored in kbps and shown in Mbps with two decimals in the default locale, so
        // 20000 is shown as "20.00 Mbps".
        assertEquals(String.format(Locale.getDefault(), "%.2f Mbps", saved.downloadSpeedTrimmed / 1000.0),
                fragment.getCircleDownload().getValueText());
        assertEquals(String.format(Locale.getDefault(), "%.2f Mbps", saved.uploadSpeedTrimmed / 1000.0),
                fragment.getCircleUpload().getValueText());
        assertEquals(saved.minMedianLatency + " ms", fragment.getCirclePing().getValueText());
        LinearLayout header = (LinearLayout) fragment.getLayoutResultHeader();
        View[] circles = {fragment.getCircleDownload(), fragment.getCircleUpload(), fragment.getCirclePing()};
        for (int i = 0; i < 3; i++) {
            // Each circle's horizontal centre must fall inside the header child at the same index,
            // pairing Download, Upload and Ping in that order; an alpha of 1 means fully shown.
            float centre = circles[i].getX() + circles[i].getWidth() / 2f;
            assertEquals(1f, circles[i].getAlpha(), 0);
            assertTrue(centre > header.getChildAt(i).getLeft() && centre < header.getChildAt(i).getRight());
        }
        for (View button : new View[] {fragment.getStartAgainButton(), fragment.getShareResultButton()}) {
            // Both buttons must be enabled and lie wholly within the header's width.
            assertTrue(button.isEnabled() && button.getX() >= 0 && button.getX() + button.getWidth() <= header.getWidth());
        }
    }

    private static boolean tabsClickable(SpeedTestFragment fragment) {
        // The tab strip is the TabLayout's first child. The first tab's clickability stands for
        // whether the tabs are locked during a test.
        LinearLayout strip = (LinearLayout) ((MainActivity) fragment.requireActivity()).getTabLayout().getChildAt(0);
        return strip.getChildAt(0).isClickable();
    }

    @Test
    public void startRunsATestShowsItsFiguresAndSavesThem() throws Exception {
        // An app chosen for the app-performance test, saved by package name as the chooser does.
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo charlie = new PackageInfo();
        charlie.packageName = "org.example.charlie";
        charlie.applicationInfo = new ApplicationInfo();
        charlie.applicationInfo.packageName = charlie.packageName;
        charlie.applicationInfo.nonLocalizedLabel = "Charlie";
        // The package is installed with a non-localised label, so the choice saved below resolves
        // to "Charlie".
        shadowOf(context.getPackageManager()).installPackage(charlie);
        AppChoiceDao choices = SpeedTestDatabase.getInstance(context).appChoiceDao();
        // The row goes straight through the DAO's insert adapter: acquire a statement, bind the
        // AppChoice, execute, then release the statement for reuse.
        SupportSQLiteStatement insert = choices.insertAdapter.acquire();
        choices.insertAdapter.bind(insert, new AppChoice(charlie.packageName, 0));
        insert.executeInsert();
        choices.insertAdapter.release(insert);
        SpeedTestFragment fragment = openTab();
        // No location permission yet: the helper figure shows the location dialog (first time: no Settings).
        View dialog = ((MainActivity) fragment.requireActivity()).getDialogManager().overlay;
        assertNotNull(dialog);
        assertEquals(fragment.getString(R.string.speed_test_dialog_message_text),
                ((TextView) dialog.findViewById(R.id.monsterDialogMessage)).getText().toString());

        fragment.getStartButton().performClick();
        // The tabs lock right after the click and unlock only once the test has completed.
        assertFalse(tabsClickable(fragment));
        runUntilDone(fragment);
        assertTrue(tabsClickable(fragment));

        SpeedTestResult saved = SpeedTestDatabase.getInstance(fragment.requireContext()).speedTestDao().getLatest();
        // The saved sizes equal the server's own counters, so downloadSize counts the bytes the
        // server sent and uploadSize the bytes it received.
        assertEquals(server.bytesSent.get(), saved.downloadSize);
        assertEquals(server.bytesReceived.get(), saved.uploadSize);
        assertTrue(saved.downloadSpeedTrimmed > 0 && saved.uploadSpeedTrimmed > 0);
        assertResultShown(fragment, saved);
        // No rocket config is active yet, so the rocket layout stays hidden.
        assertEquals(View.GONE, fragment.getIncludeRocketLayout().getVisibility());
        // The card lists the chosen app by its label.
        View card = fragment.getRecyclerView().getChildAt(0);
        assertEquals("Charlie", ((TextView) card.findViewById(R.id.tileName)).getText().toString());

        // A second test, with a served rocket config that this server's speeds reach.
        RemoteConfigRepositoryTest.activate("rocket_speed_config",
                "{\"enabled\":true,\"maximum_latency_ms\":10000,\"minimum_download_kb\":1,\"minimum_upload_kb\":1}");
        // With minimums of 1 kb and a 10000 ms latency ceiling, any completed test qualifies. The
        // second result is therefore rocket, and the rocket layout shows.
        fragment.getStartAgainButton().performClick();
        runUntilDone(fragment);
        SpeedTestResult second = SpeedTestDatabase.getInstance(fragment.requireContext()).speedTestDao().getLatest();
        // A larger id shows that getLatest returned a new row, not the first result again.
        assertTrue(second.id > saved.id);
        assertResultShown(fragment, second);
        assertEquals(View.VISIBLE, fragment.getIncludeRocketLayout().getVisibility());
        assertEquals(PerformanceLevel.ROCKET, fragment.getLabelDownload().getPerformance());
    }

    @Test
    public void aMobileNetworkThatTheDisplayShowsAs5GIsNamed5G() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperatorName("Carrier X");
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        SpeedTestFragment fragment = openTab();
        // Without a display override, the LTE data type is named 4G, after the operator name.
        assertEquals("Cellular: Carrier X | 4G", fragment.connectionTypeText.getText().toString());

        shadowOf(telephony).setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        // The display change reaches the label through the main looper. After idling, it reads 5G
        // even though the data type is still LTE.
        shadowOf(getMainLooper()).idle();
        assertEquals("Cellular: Carrier X | 5G", fragment.connectionTypeText.getText().toString());
    }

    private void runsWithRecentTests(int recentTests, boolean warned) throws Exception {
        SpeedTestDatabase database = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < recentTests; i++) {
            SpeedTestResult result = new SpeedTestResult();
            // Each result is a minute old, so it falls within the hour the warning counts.
            result.timeMillis = System.currentTimeMillis() - 60_000;
            database.speedTestDao().insert(result);
        }
        SpeedTestFragment fragment = openTab();
        ConnectivityManager connectivity = (ConnectivityManager) fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is marked connected after the tab opens, so the Start click is judged
        // on mobile, where recent tests are counted.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        fragment.getStartButton().performClick();
        View dialog = ((MainActivity) fragment.requireActivity()).getDialogManager().overlay;
        // The warning is recognised by its don't-show-again checkbox. When warned is false, having
        // no dialog or a dialog without that box both pass.
        assertEquals(warned, dialog != null && dialog.findViewById(R.id.cbDontShowAgain) != null);
        // The warning holds the test back: the tabs stay usable.
        assertEquals(warned, tabsClickable(fragment));
    }

    @Test
    public void noDataUsageWarningAfterFourTestsInAnHour() throws Exception {
        // Four recent tests is one short of the threshold, so no warning appears and the test
        // starts, locking the tabs.
        runsWithRecentTests(4, false);
    }

    @Test
    public void dataUsageWarningOnMobileAfterFiveTestsInAnHour() throws Exception {
        // Five tests within the hour on mobile bring up the warning, and the test is held back.
        runsWithRecentTests(5, true);
    }

    @Test
    public void aStoppedServerEndsTheTestWithoutAResult() throws Exception {
        SpeedTestFragment fragment = openTab();
        // The server is stopped before the click, so the test has nothing to reach. It still
        // reaches COMPLETED, but no row is written.
        server.stop();
        fragment.getStartButton().performClick();
        runUntilDone(fragment);
        assertEquals(0, SpeedTestDatabase.getInstance(fragment.requireContext()).speedTestDao().count());
        // No result: the tab is back at Start, with nothing to share.
        assertNull(fragment.getSpeedTestResult());
        assertEquals(View.VISIBLE, fragment.getStartButton().getVisibility());
        assertFalse(fragment.getShareResultButton().isEnabled());
        assertTrue(tabsClickable(fragment));
    }
}
