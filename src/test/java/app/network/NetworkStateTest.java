/*
 * Tests network and device-state classes against Robolectric's shadowed system services, granting
 * permissions inside each test as needed. setUp fetches the application context and
 * ConnectivityManager and builds a permission checker. status combines these with a WifiManager
 * into a NetworkStatus. Tests cover Sentry's connectivity monitor, listener registration on
 * NetworkStateMonitor including a concurrency check, subscription info, network id generation,
 * cell-info callbacks, and a stored device id with a consent flag.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import app.config.TriggerChecker;
import app.config.ConnectionStatus;
import app.core.ConnectivityMonitor;
import app.core2.CellInfoCollector;
import app.core2.CellsInfoListener;
import app.core2.NetworkStatus;
import app.device.DeviceSdk;
import app.listeners.CapabilitiesListener;
import app.listeners.NetworkListener;
import app.network.state.NetworkIdGenerator;
import app.permission.LocationPermissionChecker;
import app.privacy.IpObfuscator;
import app.telephony.NrArfcnRange;
import app.telephony.TelephonyConfig;
import app.telephony.TelephonyInfo;
import app.trigger.ConnectionTriggerType;
import app.trigger.TelephonyInfoHolder;
import app.trigger.TriggerDataSource;
import com.raltatia.sdk.common.measurements.base.WifiStatusMeasurement;
import io.sentry.IConnectionStatusProvider;
import io.sentry.NoOpLogger;
import io.sentry.android.core.BuildInfoProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import task.Task;

// Network and device state as Robolectric's shadows give it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateTest {
    private Application context;
    private ConnectivityManager cm;
    private LocationPermissionChecker permissions;
    /**
     * Shared by the permission checker and every NetworkStatus, so all of them see the same device
     * SDK description.
     */
    private final DeviceSdk sdk = new DeviceSdk(Collections.emptySet(), 35);

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cm = context.getSystemService(ConnectivityManager.class);
        permissions = new LocationPermissionChecker(context, sdk);
    }

    private NetworkStatus status(NetworkStateMonitor monitor) {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        IpObfuscator obfuscator = new IpObfuscator() { };
        return new NetworkStatus(sdk, wifi, cm, monitor, permissions, obfuscator, obfuscator, new WifiStatusMeasurement(wifi));
    }

    @Test
    public void connectivityMonitorGivesSentryTheConnectionStatus() {
        ConnectivityMonitor monitor = new ConnectivityMonitor(context, NoOpLogger.getInstance(), new BuildInfoProvider());
        // Before ACCESS_NETWORK_STATE is granted, the monitor reports NO_PERMISSION rather than a
        // network state. Granting it flips the answer to CONNECTED, because the shadow starts with
        // an active network.
        assertEquals(IConnectionStatusProvider.ConnectionStatus.NO_PERMISSION, monitor.getConnectionStatus());
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(IConnectionStatusProvider.ConnectionStatus.CONNECTED, monitor.getConnectionStatus());
        // Clearing the active network info gives DISCONNECTED and no connection type.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(IConnectionStatusProvider.ConnectionStatus.DISCONNECTED, monitor.getConnectionStatus());
        assertNull(monitor.getConnectionType());
    }

    @Test
    public void networkStateMonitorFollowsTheDefaultNetworkWhileItHasListeners() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        NetworkStateMonitor monitor = new NetworkStateMonitor(cm, permissions);
        List<Network> changes = new ArrayList<>();
        NetworkListener listener = changes::add;
        monitor.addNetworkListener(listener);
        // Adding the same listener twice still registers one system callback, as the count below
        // shows.
        monitor.addNetworkListener(listener);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        Network network = cm.getActiveNetwork();
        // Firing onLost on that callback delivers the network exactly once, so the duplicate add
        // did not store the listener twice.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onLost(network);
        assertEquals(List.of(network), changes);
        monitor.removeNetworkListener(listener);
        // Removing the only listener also unregisters the system callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the active network as Wi-Fi, so the status reports Wi-Fi connected and cellular
        // disconnected.
        shadowOf(cm).setNetworkCapabilities(network, wifi);
        NetworkStatus status = status(monitor);
        assertEquals(ConnectionStatus.CONNECTED, status.getConnectionStatus(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI));
        assertEquals(ConnectionStatus.DISCONNECTED, status.getConnectionStatus(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE));
        // Type 1 is rendered as its name followed by the number in parentheses.
        assertEquals("WIFI (1)", NetworkStatus.describeNetworkType(1));
    }

    @Test
    public void listenersOfTwoKindsAddedAndRemovedAtOnceDoNotDeadlock() throws Exception {
        // Each thread adds and removes one listener kind 100 000 times. If the two paths took
        // shared locks in opposite orders, they could block each other forever.
        NetworkStateMonitor monitor = new NetworkStateMonitor(cm, permissions);
        CapabilitiesListener capabilities = (network, networkCapabilities) -> { };
        NetworkListener network = changed -> { };
        Thread first = new Thread(() -> {
            for (int i = 0; i < 100_000; i++) {
                monitor.addCapabilitiesListener(capabilities);
                monitor.removeCapabilitiesListener(capabilities);
            }
        });
        Thread second = new Thread(() -> {
            for (int i = 0; i < 100_000; i++) {
                monitor.addNetworkListener(network);
                monitor.removeNetworkListener(network);
            }
        });
        // As daemons, the threads cannot keep the JVM alive if they hang. Each join waits at most
        // 20 000 ms, after which a live thread counts as deadlocked.
        first.setDaemon(true);
        second.setDaemon(true);
        first.start();
        second.start();
        first.join(20_000);
        second.join(20_000);
        assertFalse("deadlocked", first.isAlive() || second.isAlive());
    }

    @Test
    public void subscriptionsNeedReadPhoneStateAndGiveEachMccMnc() {
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        shadowOf(manager).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("310").setMnc("260").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("234").setMnc("05").buildSubscriptionInfo());
        SubscriptionInfoProvider denied = new SubscriptionInfoProvider(sdk, permissions, manager);
        // Without READ_PHONE_STATE the count is null rather than 0, and the JSON is an empty
        // string.
        assertNull(denied.getActiveSubscriptionCount());
        assertEquals("", denied.getMccMncJson());
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionInfoProvider provider = new SubscriptionInfoProvider(sdk, permissions, manager);
        assertEquals(Integer.valueOf(2), provider.getActiveSubscriptionCount());
        // Each entry is the MCC followed by the MNC, so 310 and 260 give 310260, and the MNC's
        // leading zero is kept in 23405.
        assertEquals("[\"310260\",\"23405\"]", provider.getMccMncJson());
        assertEquals(List.of(1, 2), provider.getSubscriptionIds());
    }

    @Test
    public void networkIdGeneratorCountsIdsAndCodesNetworkChanges() {
        // After one call the id reads 7/10 and after three it reads 7/20, so each call after the
        // first adds 5 to the part after the slash.
        NetworkIdGenerator ids = new NetworkIdGenerator(7, 10, 5);
        ids.generateNewId();
        assertEquals("7/10", ids.getId());
        ids.generateNewId();
        ids.generateNewId();
        assertEquals("7/20", ids.getId());

        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
        TelephonyInfo info = new TelephonyInfo(telephony, new TelephonyConfig(false, false), new NrArfcnRange(0, 0), new TelephonyInfoHolder());
        NetworkIdGenerator states = new NetworkIdGenerator(status(new NetworkStateMonitor(cm, permissions)), () -> info);
        // The returned codes differ by change: 0 on the first reading, 5 after the mobile data
        // type changes, and 9 after the active network becomes Wi-Fi.
        assertEquals(0, states.updateNetworkState());
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(5, states.updateNetworkState());
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        assertEquals(9, states.updateNetworkState());
    }

    @Test
    public void cellsInfoChangeRefreshesTheCellSource() {
        // Records, in order, every call the collector makes on its listener.
        List<Object> checked = new ArrayList<>();
        CellInfoCollector collector = new CellInfoCollector();
        collector.setListener(new TriggerChecker() {
            private final Object lock = new Object();
            @Override public boolean areTriggersMet(Task task, List<?> triggers) { return false; }
            @Override public Object getLock() { return lock; }
            @Override public void updateTasks() { }
            @Override public void checkDataSource(TriggerDataSource dataSource) { checked.add(dataSource); }
            @Override public void checkCategory(ConnectionTriggerType category) { checked.add(category); }
        });
        // Even an empty cell list triggers a data-source check with the collector itself, then a
        // category check for device state, in that order.
        new CellsInfoListener(collector).onCellsInfoChanged(Collections.emptyList());
        assertEquals(List.of(collector, ConnectionTriggerType.DEVICE_STATE_TRIGGER), checked);
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptAndConsentIsReadFromTheStore() {
        // Map-backed store. The casts hold only because each key is read with the type it was
        // written with, or falls back to the default.
        java.util.Map<String, Object> store = new java.util.HashMap<>();
        app.core2.KeyValueRepository repository = new app.core2.KeyValueRepository() {
            @Override public long getLong(String key, long def) { return (Long) store.getOrDefault(key, def); }
            @Override public boolean getBoolean(String key, boolean def) { return (Boolean) store.getOrDefault(key, def); }
            @Override public void putBoolean(String key, boolean value) { store.put(key, value); }
            @Override public String getString(String key, String def) { return (String) store.getOrDefault(key, def); }
            @Override public void putString(String key, String value) { store.put(key, value); }
        };
        app.measure.MeasurementHelper clock = new app.measure.MeasurementHelper() {
            @Override public long getTimeMillis() { return 1234L; }
        };
        // The clock always returns 1234, so the id is 1234_ followed by eight alphanumeric
        // characters.
        String id = new app.core2.DeviceIdProvider(repository, clock).getDeviceId();
        assertTrue(id, id.matches("1234_[0-9A-Za-z]{8}"));
        // A second provider over the same store returns the same id, so the first one was saved in
        // the store, not made anew.
        assertEquals(id, new app.core2.DeviceIdProvider(repository, clock).getDeviceId());

        app.core2.GdprConsentChecker consent = new app.core2.GdprConsentChecker(repository);
        // Nothing is stored under the key yet, so the default false comes back; storing true under
        // it flips the answer.
        assertEquals(false, consent.isGdprConsentGiven());
        repository.putBoolean("gdpr_consent_given", true);
        assertTrue(consent.isGdprConsentGiven());
    }
}
