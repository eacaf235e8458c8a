package app.speedtest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import app.result.SpeedTestResult;
import speedserver.SpeedTestServer;
import state.CellType;

/** The speed-test tab of the main screen: Start runs a whole test against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {
    private SpeedTestServer server;

    @After
    public void tearDown() {
        System.clearProperty("speed.server.url");
        if (server != null) server.stop();
        if (SpeedTestDatabase.instance != null) SpeedTestDatabase.instance.close();
        SpeedTestDatabase.instance = null;
    }

    private SpeedTestFragment openTab() throws Exception {
        server = SpeedTestServer.start();
        System.setProperty("speed.server.url", server.url(""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return (SpeedTestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private void runUntilDone(SpeedTestFragment fragment) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (fragment.getTestState() != CellType.COMPLETED && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CellType.COMPLETED, fragment.getTestState());
    }

    private static boolean tabsClickable(SpeedTestFragment fragment) {
        LinearLayout strip = (LinearLayout) ((MainActivity) fragment.requireActivity()).getTabLayout().getChildAt(0);
        return strip.getChildAt(0).isClickable();
    }

    @Test
    public void startRunsATestShowsItsFiguresAndSavesThem() throws Exception {
        SpeedTestFragment fragment = openTab();
        // No location permission: the helper figure shows the location dialog, which offers the settings
        // (the fragment set pref_should_request_location_permission).
        View dialog = ((MainActivity) fragment.requireActivity()).getDialogManager().overlay;
        assertNotNull(dialog);
        assertEquals(fragment.getString(R.string.speed_test_dialog_no_permission_text),
                ((TextView) dialog.findViewById(R.id.monsterDialogMessage)).getText().toString());

        fragment.getStartButton().performClick();
        assertFalse(tabsClickable(fragment));
        runUntilDone(fragment);
        assertTrue(tabsClickable(fragment));

        SpeedTestResult saved = SpeedTestDatabase.getInstance(fragment.requireContext()).speedTestDao().getLatest();
        assertEquals(server.bytesSent.get(), saved.downloadSize);
        assertEquals(server.bytesReceived.get(), saved.uploadSize);
        assertTrue(saved.downloadSpeedTrimmed > 0 && saved.uploadSpeedTrimmed > 0);
        assertEquals(String.format(Locale.getDefault(), "%.2f Mbps", saved.downloadSpeedTrimmed / 1000.0),
                fragment.getCircleDownload().getValueText());
        assertEquals(String.format(Locale.getDefault(), "%.2f Mbps", saved.uploadSpeedTrimmed / 1000.0),
                fragment.getCircleUpload().getValueText());
        assertEquals(saved.minMedianLatency + " ms", fragment.getCirclePing().getValueText());
        assertTrue(fragment.getStartAgainButton().isEnabled());
    }

    private void runsWithRecentTests(int recentTests, boolean warned) throws Exception {
        SpeedTestDatabase database = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < recentTests; i++) {
            SpeedTestResult result = new SpeedTestResult();
            result.timeMillis = System.currentTimeMillis() - 60_000;
            database.speedTestDao().insert(result);
        }
        SpeedTestFragment fragment = openTab();
        ConnectivityManager connectivity = (ConnectivityManager) fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        fragment.getStartButton().performClick();
        View dialog = ((MainActivity) fragment.requireActivity()).getDialogManager().overlay;
        assertEquals(warned, dialog != null && dialog.findViewById(R.id.cbDontShowAgain) != null);
        // The warning holds the test back: the tabs stay usable.
        assertEquals(warned, tabsClickable(fragment));
    }

    @Test
    public void noDataUsageWarningAfterFourTestsInAnHour() throws Exception {
        runsWithRecentTests(4, false);
    }

    @Test
    public void dataUsageWarningOnMobileAfterFiveTestsInAnHour() throws Exception {
        runsWithRecentTests(5, true);
    }

    @Test
    public void aStoppedServerEndsTheTestWithoutAResult() throws Exception {
        SpeedTestFragment fragment = openTab();
        server.stop();
        fragment.getStartButton().performClick();
        runUntilDone(fragment);
        assertEquals(0, SpeedTestDatabase.getInstance(fragment.requireContext()).speedTestDao().count());
        assertEquals(0, fragment.getSpeedTestResult().downloadSpeedTrimmed);
        assertTrue(tabsClickable(fragment));
        assertTrue(fragment.getStartAgainButton().isEnabled());
    }
}
