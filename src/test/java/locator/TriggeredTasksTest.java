/*
 * Checks that two configured tasks run when the device state matches their triggers: one fires
 * when the battery is low, the other when Wi-Fi joins an SSID that matches a regex. The test turns
 * on collection consent, loads a JSON config, and schedules both tasks through the SDK. It then
 * drives the device state with sticky battery broadcasts and shadowed Wi-Fi and connectivity
 * services. Run counts are read back from the task store by name.
 */
package locator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import app.config.TaskInfo;
import app.config.TaskSchedule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Configured tasks with battery-low and Wi-Fi-SSID triggers, scheduled through the SDK, run when the device state changes. */
@RunWith(RobolectricTestRunner.class)
public class TriggeredTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns -1 when no task has that name, so a missing task never reaches any non-negative
     * count that awaitRuns waits for.
     */
    private int runs(String name) {
        for (TaskInfo task : SdkServiceLocator.taskStore().getTasks()) if (task.getName().equals(name)) return task.getRunCount();
        return -1;
    }

    /**
     * Idles the main looper first so queued broadcasts reach their receivers, then polls up to 100
     * times at 20 ms, about 2 s. It returns the count even if the count never reaches atLeast, so
     * the assertion shows the real number.
     */
    private int awaitRuns(String name, int atLeast) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && runs(name) < atLeast; i++) Thread.sleep(20);
        return runs(name);
    }

    /**
     * Sticky, so a receiver registered later still sees the last level; with a scale of 100, level
     * 15 means 15 %.
     */
    private void setBattery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void theBatteryTaskRunsAt15PercentAndTheWifiTaskOnceOnItsSsid() throws Exception {
        // Consent comes first, and each .get() blocks until that step is done, so the tasks exist
        // before they are scheduled.
        SdkServiceLocator.setCollectionConsent(app, true).get();
        SdkServiceLocator.updateConfigJson(app, "{\"trigger_configs\":[],\"tasks\":["
                + "{\"name\":\"low_battery\",\"jobs\":[],\"execution_triggers\":[\"BATTERY_LOW\"]},"
                + "{\"name\":\"lab_wifi\",\"jobs\":[],\"execution_triggers\":[\"WIFI_CONNECTED_TO_SSID\"],"
                + "\"wifi_ssid_regex\":\"lab-net-.*\"}]}").get();
        SdkServiceLocator.scheduleTask(app, 1L, "low_battery", "", new TaskSchedule(), "").get();
        SdkServiceLocator.scheduleTask(app, 2L, "lab_wifi", "", new TaskSchedule(0L, 0L, 0), "").get(); // no run limit

        // The short sleep gives background work a chance to run, so the zero below shows the task
        // was skipped, not just slow.
        setBattery(16);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals("16 % is not low", 0, runs("low_battery"));
        setBattery(15);
        assertEquals(1, awaitRuns("low_battery", 1));
        assertEquals("not on Wi-Fi yet", 0, runs("lab_wifi"));
        // Going up to 80 % and back to 15 % makes the trigger hold again; awaitRuns waits for 2
        // but expects 1, so it spends the full wait to catch a second run.
        setBattery(80);
        setBattery(15);
        assertEquals("its one run is used", 1, awaitRuns("low_battery", 2));

        // Both the Wi-Fi connection info (with the SSID) and the connectivity state must agree
        // before the SSID trigger can hold.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("lab-net-2");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are bound to the active network so a default-network check sees a Wi-Fi
        // transport.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // The broadcast and the default-network callback each check it again: it runs once, when its trigger came to hold.
        assertEquals(1, awaitRuns("lab_wifi", 2));
    }
}
