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
import app.config.GeoLocation;
import app.config3.ResultReporter;
import app.connection.NetworkEventStabiliser;
import app.core2.CellularDataSource;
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
import state.ConnectionState;

// Connectivity broadcasts reach AppBroadcastReceiver: the main screen's connection state, and the
// trigger data sources through the stabiliser and the checker.
@RunWith(RobolectricTestRunner.class)
public class AppBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    @SuppressWarnings("deprecation")
    private void broadcastConnectivity(boolean connected) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenFollowsConnectivityWhileItExists() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(ConnectionState.UNKNOWN, activity.getConnectionState());
        broadcastConnectivity(false);
        assertEquals(ConnectionState.DISCONNECTED, activity.getConnectionState());
        broadcastConnectivity(true);
        assertEquals(ConnectionState.CONNECTED, activity.getConnectionState());
        controller.pause().stop().destroy();
        broadcastConnectivity(false);
        assertEquals(ConnectionState.CONNECTED, activity.getConnectionState());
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
        NetworkEventStabiliser stabiliser = new NetworkEventStabiliser(2000L, Looper.getMainLooper());
        ConnectionChangedTrigger source = new ConnectionChangedTrigger(new DeviceConnectionRepository(monitor, status), status, stabiliser);
        ResultReporter onNetwork = task();
        ResultReporter onCellular = task();
        List<ResultReporter> ran = new ArrayList<>();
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
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(onNetwork), ran);
    }

    private static ResultReporter task() {
        return new ResultReporter() {
            @Override public String getName() { return "task"; }
            @Override public String getPattern() { return null; }
            @Override public GeoLocation getLocation() { return null; }
            @Override public void prepare() { }
        };
    }
}
