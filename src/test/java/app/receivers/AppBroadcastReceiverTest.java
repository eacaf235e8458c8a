/*
 * Sends connectivity broadcasts through Robolectric and checks what three consumers see. The first
 * test follows MainActivity's connection state across its lifecycle. The second records the
 * integers a SignalMonitor listener receives, with and without a 5G display override. The third
 * registers an AppBroadcastReceiver whose ConnectivityListener feeds a 2000 ms
 * NetworkEventStabiliser, which feeds a ConnectionChangedTrigger and then a TaskTriggerChecker.
 * The shared step is broadcastConnectivity: it sets the shadow's active network, broadcasts, and
 * drains the main looper before any assertion.
 */
package app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import app.config.GeoLocation;
import app.config3.ScheduledTask;
import app.connection.NetworkEventStabiliser;
import app.core2.ActiveConfig;
import app.core2.CellularDataSource;
import app.core2.ConfigRepository;
import app.core2.MeasurementSettings;
import app.core2.NrStateConfig;
import app.core2.ReportSettings;
import app.core2.TaskRulesConfig;
import app.core2.TriggerRules;
import app.hub.ComponentHub;
import app.core2.ConnectivityListener;
import app.core2.DeviceConnectionRepository;
import app.core2.NetworkDataSource;
import app.core2.NetworkStatus;
import app.device.DeviceSdk;
import app.network.NetworkStateMonitor;
import app.permission.LocationPermissionChecker;
import app.privacy.IpObfuscator;
import app.trigger.CellularState;
import app.trigger.CellularTrigger;
import app.trigger.ConnectionChangedTrigger;
import app.trigger.NetworkState;
import app.trigger.NetworkTrigger;
import app.trigger.TaskTriggerChecker;
import app.trigger.TelephonyInfoHolder;
import app.videoplayer.SignalMonitor;
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;
import com.raltatia.sdk.common.measurements.base.ServiceStateParcelMapper;
import com.raltatia.sdk.common.measurements.base.WifiStatusMeasurement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import state.ConnectionState;

// Connectivity broadcasts reach AppBroadcastReceiver: the main screen's connection state, and the
// trigger data sources through the stabiliser and the checker.
@RunWith(RobolectricTestRunner.class)
public class AppBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same ConnectivityManager is faked through its shadow and handed to NetworkStateMonitor
     * and NetworkStatus in the trigger test, so those classes read whatever the shadow was last
     * told.
     */
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    @SuppressWarnings("deprecation")
    private void broadcastConnectivity(boolean connected) {
        // Defaults to a Wi-Fi network with subtype 0, which is enough for tests that only care
        // whether the network is connected.
        broadcastConnectivity(connected, ConnectivityManager.TYPE_WIFI, 0);
    }

    @SuppressWarnings("deprecation")
    private void broadcastConnectivity(boolean connected, int type, int subtype) {
        // The active NetworkInfo is replaced before the broadcast so a receiver that queries
        // ConnectivityManager on receipt sees the new state. The detailed and the coarse state are
        // both derived from the one flag, so they never disagree.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric holds the main looper paused, and receivers registered on the application
        // run there; idling delivers the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenFollowsConnectivityWhileItExists() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Before any broadcast the activity has had no reading, so it reports UNKNOWN rather than
        // either connected state.
        assertEquals(ConnectionState.UNKNOWN, activity.getConnectionState());
        broadcastConnectivity(false);
        assertEquals(ConnectionState.DISCONNECTED, activity.getConnectionState());
        broadcastConnectivity(true);
        assertEquals(ConnectionState.CONNECTED, activity.getConnectionState());
        controller.pause().stop().destroy();
        broadcastConnectivity(false);
        // After destroy the activity no longer follows broadcasts: the disconnect is ignored and
        // the last state it saw, CONNECTED, remains.
        assertEquals(ConnectionState.CONNECTED, activity.getConnectionState());
    }

    @Test
    public void signalMonitorReportsTheNetworkTypeWithTheFiveGOverride() {
        TelephonyInfoHolder holder = new TelephonyInfoHolder();
        // Empty trigger rules, an empty report setting and no NR state patterns give the hub a
        // config in which nothing is configured to match.
        ConfigRepository config = new ConfigRepository(new ActiveConfig(new TaskRulesConfig(new TriggerRules(List.of())),
                new MeasurementSettings(new ReportSettings(""), new NrStateConfig(List.of()))));
        SignalMonitor monitor = SignalMonitor.getInstance(app, null);
        monitor.setComponentHub(new ComponentHub(holder, new NrStateRegexMatcher(), config,
                new DeviceSdk(Collections.emptySet(), 35), new ServiceStateParcelMapper()));
        List<Integer> heard = new ArrayList<>();
        // The listener is a Kotlin function type, so the Java lambda must return Unit.INSTANCE;
        // each broadcast appends one integer to heard, in order.
        monitor.getListeners().add(type -> {
            heard.add(type);
            return Unit.INSTANCE;
        });
        broadcastConnectivity(true);
        broadcastConnectivity(true, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // The display info is stored in the holder the hub was built with, not in
        // TelephonyManager, so only the monitor's path through the hub sees the override.
        holder.setDisplayInfo((TelephonyDisplayInfo) ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED));
        broadcastConnectivity(true, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        broadcastConnectivity(false);
        // Four broadcasts produce four values in order: Wi-Fi connected, then LTE, then the same
        // LTE broadcast with the override in the holder (giving a different value than before),
        // then the disconnect.
        assertEquals(List.of(2, 5, 9, 1), heard);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void connectivityChangeSettlesThenRunsTheTasksWhoseTriggersHold() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        DeviceSdk sdk = new DeviceSdk(Collections.emptySet(), 35);
        LocationPermissionChecker permissions = new LocationPermissionChecker(app, sdk);
        NetworkStateMonitor monitor = new NetworkStateMonitor(cm, permissions);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        IpObfuscator obfuscator = new IpObfuscator() { };
        NetworkStatus status = new NetworkStatus(sdk, wifi, cm, monitor, permissions, obfuscator, obfuscator,
                new WifiStatusMeasurement(wifi));
        // The stabiliser posts its delayed work on the main looper; the two 1000 ms idles below
        // fall on either side of its 2000 ms wait.
        NetworkEventStabiliser stabiliser = new NetworkEventStabiliser(2000L, Looper.getMainLooper());
        ConnectionChangedTrigger source = new ConnectionChangedTrigger(new DeviceConnectionRepository(monitor, status), status, stabiliser);
        ScheduledTask onNetwork = task();
        ScheduledTask onCellular = task();
        List<ScheduledTask> ran = new ArrayList<>();
        // The checker gets a supplier of watched tasks, one trigger each. A task whose triggers
        // hold is passed to the callback, which records it in ran.
        source.setListener(new TaskTriggerChecker(() -> List.of(
                new TaskTriggerChecker.WatchedTask(onNetwork, List.of(new NetworkTrigger(NetworkState.CONNECTED, new NetworkDataSource(status)))),
                new TaskTriggerChecker.WatchedTask(onCellular, List.of(new CellularTrigger(CellularState.CONNECTED, new CellularDataSource(status))))),
                task -> {
                    ran.add(task);
                    return Unit.INSTANCE;
                }));
        app.registerReceiver(new AppBroadcastReceiver(new ConnectivityListener(stabiliser), 6),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Only the active network's capabilities change here, to Wi-Fi transport, with no mobile
        // NetworkInfo set. As a result, NetworkTrigger CONNECTED can hold while CellularTrigger
        // CONNECTED does not.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 1000 ms the stabiliser has not fired yet, so no task has run.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 2000 ms the stabiliser fires and only onNetwork runs, because the Wi-Fi network
        // satisfies the network trigger but not the cellular one.
        assertEquals(List.of(onNetwork), ran);
    }

    /**
     * Each call returns a new anonymous task with default identity equality. onNetwork and
     * onCellular therefore differ even though both are named "task", and the list comparison
     * depends on that.
     */
    private static ScheduledTask task() {
        return new ScheduledTask() {
            @Override public String getName() { return "task"; }
            @Override public String getPattern() { return null; }
            @Override public GeoLocation getLocation() { return null; }
            @Override public void prepare() { }
        };
    }
}
