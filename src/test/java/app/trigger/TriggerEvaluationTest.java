/*
 * Checks each trigger's rule against device state set through Robolectric shadows, along with the
 * rules of the trigger registry and the type lookup by name. setUp builds one NetworkStatus per
 * test from the application's ConnectivityManager and WifiManager; the static helpers task,
 * networkStatus and setActiveTransport are also used by DataSourceCheckerTest. Triggers read the
 * shadowed managers each time they are evaluated, so a test can change state between assertions
 * and evaluate the same trigger object again.
 */
package app.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import org.robolectric.RuntimeEnvironment;
import app.config.GeoLocation;
import app.config3.ScheduledTask;
import app.core2.ActiveConfig;
import app.core2.AudioDataSource;
import app.core2.CellularDataSource;
import app.core2.ConfigRepository;
import app.core2.DeviceDataSource;
import app.core2.LocationExpiredTrigger;
import app.core2.LocationImprovedTrigger;
import app.core2.LocationRepositoryImpl;
import app.core2.LocationSettings;
import app.core2.LocationSettingsRepository;
import app.core2.LocationSettingsTrigger;
import app.core2.LocationValidation;
import app.core2.MeasurementSettings;
import app.core2.NetworkDataSource;
import app.core2.NetworkStatus;
import app.core2.NrStateConfig;
import app.core2.ReportSettings;
import app.core2.ScreenDataSource;
import app.core2.SdkSettings;
import app.core2.TaskRulesConfig;
import app.core2.TriggerRules;
import app.core2.WifiDataSource;
import app.core2.WifiMonitor;
import app.device.DeviceSdk;
import app.measure.MeasurementHelper;
import app.network.NetworkStateMonitor;
import app.permission.LocationPermissionChecker;
import app.privacy.IpObfuscator;
import app.system.SystemStatus;
import app.telephony.NrArfcnRange;
import app.telephony.TelephonyConfig;
import app.telephony.TelephonyInfo;
import app.validation.LocationValidator;
import com.raltatia.sdk.common.measurements.base.WifiStatusMeasurement;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

// Each trigger's rule on device state set through Robolectric's shadows.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TriggerEvaluationTest {
    private Context context;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private NetworkStatus networkStatus;

    /**
     * Returns a task whose pattern and location are what a trigger under test may read; the name
     * is fixed and prepare does nothing. Either argument may be null for triggers that read
     * neither.
     */
    static ScheduledTask task(String pattern, GeoLocation location) {
        return new ScheduledTask() {
            @Override public String getName() { return "task"; }
            @Override public String getPattern() { return pattern; }
            @Override public GeoLocation getLocation() { return location; }
            @Override public void prepare() { }
        };
    }

    static NetworkStatus networkStatus(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        WifiManager wm = context.getSystemService(WifiManager.class);
        DeviceSdk sdk = new DeviceSdk(Collections.emptySet(), 35);
        LocationPermissionChecker permissions = new LocationPermissionChecker(context, sdk);
        IpObfuscator obfuscator = new IpObfuscator() { };
        return new NetworkStatus(sdk, wm, cm, new NetworkStateMonitor(cm, permissions), permissions,
                obfuscator, obfuscator, new WifiStatusMeasurement(wm));
    }

    /**
     * Replaces the active network's capabilities with a fresh set holding only this transport, so
     * a second call switches the transport instead of adding one.
     */
    static void setActiveTransport(ConnectivityManager cm, int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        connectivityManager = context.getSystemService(ConnectivityManager.class);
        wifiManager = context.getSystemService(WifiManager.class);
        networkStatus = networkStatus(context);
    }

    /**
     * Sends a sticky ACTION_BATTERY_CHANGED with a scale of 100, so the level reads as a
     * percentage; because it is sticky, a receiver registered afterwards still gets the latest
     * one.
     */
    private void battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        context.sendStickyBroadcast(intent);
    }

    @Test
    public void batteryIsLowAtFifteenPercentAndOkAtSixteenAndPowerFollowsThePlug() {
        DeviceDataSource device = new DeviceDataSource(context, networkStatus, context);
        ScheduledTask task = task(null, new GeoLocation());
        BatteryTrigger low = new BatteryTrigger(BatteryState.LOW, device);
        BatteryTrigger ok = new BatteryTrigger(BatteryState.OK, device);
        PowerConnectionTrigger charging = new PowerConnectionTrigger(PowerConnectionState.CONNECTED, device);
        // At 15 of 100 and unplugged, LOW holds, OK does not and power is not connected; at 16 on
        // AC all three flip, so the LOW/OK boundary lies between 15 and 16.
        battery(15, 0);
        assertTrue(low.isSatisfied(task));
        assertFalse(ok.isSatisfied(task));
        assertFalse(charging.evaluate(task));
        battery(16, BatteryManager.BATTERY_PLUGGED_AC);
        assertFalse(low.isSatisfied(task));
        assertTrue(ok.isSatisfied(task));
        assertTrue(charging.evaluate(task));
    }

    @Test
    public void wifiTriggersFollowTheActiveNetworkAndTheSsidPattern() {
        // The active network is Wi-Fi and the connection info names the SSID Home-5G.
        setActiveTransport(connectivityManager, NetworkCapabilities.TRANSPORT_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home-5G");
        shadowOf(wifiManager).setConnectionInfo(info);
        DeviceDataSource device = new DeviceDataSource(context, networkStatus, context);
        WifiConnectedTrigger toSsid = new WifiConnectedTrigger(WifiState.CONNECTED_TO_SSID, device, new app.jobs.JobIdFactory() { });
        // The pattern has to match the whole SSID: Home.* matches Home-5G, but Home alone does
        // not, so a prefix is not enough.
        assertTrue(toSsid.isSatisfied(task("Home.*", null)));
        assertFalse(toSsid.isSatisfied(task("Home", null)));
        assertTrue(new WifiConnectedTrigger(WifiState.CONNECTED, device, null).isSatisfied(task(null, null)));
        assertFalse(new WifiConnectedTrigger(WifiState.DISCONNECTED, device, null).isSatisfied(task(null, null)));
        // With Wi-Fi active, the network counts as connected and cellular as disconnected.
        assertTrue(new NetworkTrigger(NetworkState.CONNECTED, new NetworkDataSource(networkStatus)).evaluate(task(null, null)));
        assertTrue(new CellularTrigger(CellularState.DISCONNECTED, new CellularDataSource(networkStatus)).evaluate(task(null, null)));

        // Once cellular is the active transport, the SSID trigger fails even though the Wi-Fi info
        // still names Home-5G, so the SSID counts only while Wi-Fi carries the active network.
        setActiveTransport(connectivityManager, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertFalse(toSsid.isSatisfied(task("Home.*", null)));
        assertTrue(new CellularTrigger(CellularState.CONNECTED, new CellularDataSource(networkStatus)).evaluate(task(null, null)));
        assertFalse(new NetworkTrigger(NetworkState.DISCONNECTED, new NetworkDataSource(networkStatus)).evaluate(task(null, null)));

        // Wi-Fi power is read through WifiMonitor from the WifiManager, apart from which transport
        // is active.
        wifiManager.setWifiEnabled(false);
        WifiDataSource wifi = new WifiDataSource(new WifiMonitor(wifiManager));
        assertTrue(new WifiPowerTrigger(WifiPowerState.OFF, wifi).evaluate(task(null, null)));
        assertFalse(new WifiPowerTrigger(WifiPowerState.ON, wifi).evaluate(task(null, null)));
    }

    @Test
    public void audioScreenAndStandbyBucket() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        // MODE_IN_COMMUNICATION counts as a VoIP call and as a call in general but not as a
        // telephony call; after MODE_NORMAL, the not-on-call state holds.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        AudioDataSource audioSource = new AudioDataSource(audio);
        ScheduledTask task = task(null, null);
        assertTrue(new AudioTrigger(AudioState.AUDIO_ON_VOIP_CALL, audioSource).evaluate(task));
        assertFalse(new AudioTrigger(AudioState.AUDIO_ON_TELEPHONY_CALL, audioSource).evaluate(task));
        assertTrue(new AudioTrigger(AudioState.AUDIO_ON_CALL, audioSource).evaluate(task));
        audio.setMode(AudioManager.MODE_NORMAL);
        assertTrue(new AudioTrigger(AudioState.AUDIO_NOT_ON_CALL, audioSource).evaluate(task));

        // A non-interactive PowerManager reads as screen off.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        ScreenDataSource screen = new ScreenDataSource(context);
        assertTrue(new ScreenTrigger(ScreenState.SCREEN_OFF, screen).evaluate(task));
        assertFalse(new ScreenTrigger(ScreenState.SCREEN_ON, screen).evaluate(task));

        AppBucketDataSource bucket = new AppBucketDataSource(new SystemStatus(context));
        // STANDBY_BUCKET_ACTIVE satisfies the WORKING_SET trigger, while STANDBY_BUCKET_RARE does
        // not.
        shadowOf(context.getSystemService(UsageStatsManager.class)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_ACTIVE);
        assertTrue(new AppStandbyBucketTrigger(bucket, AppStandbyBucketTriggerType.WORKING_SET).evaluate(task));
        shadowOf(context.getSystemService(UsageStatsManager.class)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE);
        assertFalse(new AppStandbyBucketTrigger(bucket, AppStandbyBucketTriggerType.WORKING_SET).evaluate(task));
    }

    @Test
    public void cellTypeAndNetworkGeneration() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // One NR cell with NR-ARFCN 632628 is reported, while the data network type is LTE.
        CellInfo nr = CellInfoNrBuilder.newBuilder()
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNrarfcn(632628).build()).build();
        shadowOf(telephony).setAllCellInfo(List.of(nr));
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // 632628 lies inside 620000–680000 and outside 700000–720000, so only the first range
        // admits the cell; the 0–0 range admits it as well, as the anyRange assertion shows.
        TelephonyInfo inRange = new TelephonyInfo(telephony, new TelephonyConfig(true, false), new NrArfcnRange(620000, 680000), new TelephonyInfoHolder());
        TelephonyInfo outOfRange = new TelephonyInfo(telephony, new TelephonyConfig(true, false), new NrArfcnRange(700000, 720000), new TelephonyInfoHolder());
        TelephonyInfo anyRange = new TelephonyInfo(telephony, new TelephonyConfig(true, false), new NrArfcnRange(0, 0), new TelephonyInfoHolder());
        ScheduledTask task = task(null, null);
        assertTrue(new CellTypeTrigger(CellType.NR_CELL, new DeviceDataSource(context, networkStatus, inRange)).evaluate(task));
        assertFalse(new CellTypeTrigger(CellType.NR_CELL, new DeviceDataSource(context, networkStatus, outOfRange)).evaluate(task));
        assertTrue(new CellTypeTrigger(CellType.NR_CELL, new DeviceDataSource(context, networkStatus, anyRange)).evaluate(task));
        // The only reported cell is NR, so LTE_CELL fails even with the range that admits it.
        assertFalse(new CellTypeTrigger(CellType.LTE_CELL, new DeviceDataSource(context, networkStatus, inRange)).evaluate(task));

        // The generation follows the data network type, not the cell list: LTE gives
        // FOUR_G_CONNECTED, and once the type is NR the same source reports 5G standalone and 4G
        // disconnected.
        NetworkGenerationDataSource generation = new NetworkGenerationDataSource(inRange);
        assertTrue(new NetworkGenerationTrigger(NetworkGenerationState.FOUR_G_CONNECTED, generation).evaluate(task));
        assertFalse(new NetworkGenerationTrigger(NetworkGenerationState.FIVE_G_STANDALONE_CONNECTED, generation).evaluate(task));
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertTrue(new NetworkGenerationTrigger(NetworkGenerationState.FIVE_G_STANDALONE_CONNECTED, generation).evaluate(task));
        assertTrue(new NetworkGenerationTrigger(NetworkGenerationState.FOUR_G_DISCONNECTED, generation).evaluate(task));
    }

    @Test
    public void locationSettingExpiryAndImprovement() {
        // With location disabled, DISABLED_MANDATORY holds and ENABLED_MANDATORY does not, while
        // ENABLED_OPTIONAL still holds.
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(false);
        LocationSettingsTrigger settings = new LocationSettingsTrigger(new LocationSettingsRepository(context));
        ScheduledTask none = task(null, null);
        assertTrue(new LocationSettingTrigger(LocationState.LOCATION_DISABLED_MANDATORY, settings).evaluate(none));
        assertFalse(new LocationSettingTrigger(LocationState.LOCATION_ENABLED_MANDATORY, settings).evaluate(none));
        assertTrue(new LocationSettingTrigger(LocationState.LOCATION_ENABLED_OPTIONAL, settings).evaluate(none));

        // The clock is pinned at 1 000 000 ms, so every age below is exact.
        MeasurementHelper clock = new MeasurementHelper() {
            @Override public long getTimeMillis() { return 1_000_000L; }
        };
        // LocationValidation gets 100.0 and 60 000, and the expiry and improvement cases below
        // fall on either side of these figures.
        ConfigRepository config = new ConfigRepository(new ActiveConfig(new TaskRulesConfig(new TriggerRules(List.of())),
                new MeasurementSettings(new ReportSettings(""), new NrStateConfig(List.of()))),
                new SdkSettings(new LocationSettings(new LocationValidation(100.0, 60_000L))));
        LocationValidator validator = new LocationValidator(clock, config);
        LocationRepositoryImpl repository = new LocationRepositoryImpl();
        // The repository holds no location yet, so expiry is judged from the task's own
        // GeoLocation time.
        LocationExpiredTrigger expired = new LocationExpiredTrigger(repository, validator);
        LocationUpdateTrigger expiredTrigger = new LocationUpdateTrigger(LocationUpdate.LOCATION_EXPIRED, expired);
        // A location stamped 990 000 is 10 000 ms old and not expired; one stamped 900 000 is 100
        // 000 ms old, past the 60 000 passed above, and expired.
        assertFalse(expiredTrigger.evaluate(task(null, new GeoLocation(52.0, 13.0, 990_000L))));
        assertTrue(expiredTrigger.evaluate(task(null, new GeoLocation(52.0, 13.0, 900_000L))));

        LocationImprovedTrigger improved = new LocationImprovedTrigger(repository, validator);
        LocationUpdateTrigger improvedTrigger = new LocationUpdateTrigger(LocationUpdate.LOCATION_HAS_IMPROVED, improved);
        ScheduledTask ranAt = task(null, new GeoLocation(52.0, 13.0, 900_000L));
        // 80 / 111 195 degrees of latitude is about 80 m north of where the task ran, which does
        // not count as improved; about 150 m does, so the two cases bracket the 100.0 in the
        // validation settings.
        repository.updateLocation(new GeoLocation(52.0 + 80 / 111_195.0, 13.0, 995_000L));
        assertFalse(improvedTrigger.evaluate(ranAt));
        repository.updateLocation(new GeoLocation(52.0 + 150 / 111_195.0, 13.0, 995_000L));
        assertTrue(improvedTrigger.evaluate(ranAt));
    }

    @Test
    public void registryKeepsOneTriggerPerTypeAndLookupIsExact() {
        DeviceDataSource device = new DeviceDataSource(context, networkStatus, context);
        WifiDataSource wifi = new WifiDataSource(new WifiMonitor(wifiManager));
        TriggerRegistry registry = new TriggerRegistry();
        WifiPowerTrigger first = new WifiPowerTrigger(WifiPowerState.ON, wifi);
        WifiPowerTrigger second = new WifiPowerTrigger(WifiPowerState.ON, wifi);
        // The two triggers have the same type, so the second registration replaces the first;
        // three distinct types leave three entries, holding second but not first.
        registry.register(first);
        registry.register(second);
        registry.register(new DeviceStateTrigger(new app.core2.DeviceTrigger(0)));
        registry.register(new BatteryTrigger(BatteryState.LOW, device));
        assertEquals(3, registry.getAll().size());
        assertTrue(registry.getAll().contains(second));
        assertFalse(registry.getAll().contains(first));
        // Unregistering first removes second, so removal goes by trigger type rather than by
        // instance.
        registry.unregister(first);
        assertFalse(registry.isRegistered(second));
        assertEquals(2, registry.getAll().size());

        // registerTriggers adds first back along with the OFF trigger, a type not yet present,
        // which gives four entries.
        TriggerRegistry.registerTriggers(registry, List.of(first, new WifiPowerTrigger(WifiPowerState.OFF, wifi)));
        assertEquals(4, registry.getAll().size());
        registry.clearTriggers();
        assertTrue(registry.getAll().isEmpty());

        // Lookup by name is exact and case-sensitive: the lowercase name gives null.
        assertSame(TriggerType.WIFI_ON, TriggerTypeLookup.INSTANCE.fromName("WIFI_ON"));
        assertNull(TriggerTypeLookup.INSTANCE.fromName("wifi_on"));
        // A DeviceStateTrigger built from DeviceTrigger(1) with a second argument of 1 holds for a
        // task with no pattern or location and reports DEVICE_SHUTDOWN as its type.
        assertTrue(new DeviceStateTrigger(new app.core2.DeviceTrigger(1), 1).isSatisfied(task(null, null)));
        assertEquals(TriggerType.DEVICE_SHUTDOWN, new DeviceStateTrigger(new app.core2.DeviceTrigger(1), 1).getTriggerType());
    }
}
