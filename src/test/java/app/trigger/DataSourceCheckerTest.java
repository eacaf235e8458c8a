/*
 * Checks the path from a system change to a task run: a data source or trigger gets an Android
 * event and tells its listener, and a TaskTriggerChecker evaluates each watched task's triggers
 * and hands the tasks whose triggers hold to a callback. checker wires that callback to the shared
 * ran list, so each test asserts on which ScheduledTask objects reached it. Events are injected
 * through Robolectric shadows or broadcasts, and the main looper is idled by hand so queued work
 * runs before each assertion.
 */
package app.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import app.config.GeoLocation;
import app.config3.ScheduledTask;
import app.core2.AppVisibilityRepository;
import app.core2.CellularDataSource;
import app.core2.ActiveConfig;
import app.core2.ConfigRepository;
import app.core2.LocationImprovedTrigger;
import app.core2.LocationRepositoryImpl;
import app.core2.LocationSettings;
import app.core2.LocationSettingsRepository;
import app.core2.LocationValidation;
import app.core2.MeasurementSettings;
import app.core2.NrStateConfig;
import app.core2.ReportSettings;
import app.core2.SdkSettings;
import app.core2.TaskRulesConfig;
import app.core2.TriggerRules;
import app.measure.MeasurementHelper;
import app.validation.LocationValidator;
import app.core2.LocationSettingsTrigger;
import app.core2.NetworkDataSource;
import app.core2.NetworkStatus;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import locator.SdkTriggerFactory;
import app.config.TriggerChecker;
import org.robolectric.android.controller.ActivityController;
import task.Task;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A change reaches a data source, which tells the checker; the checker runs the tasks whose triggers hold.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSourceCheckerTest {
    private final List<ScheduledTask> ran = new ArrayList<>();

    /**
     * The supplier returns the same list on every call; the run callback records the task and
     * returns Unit.INSTANCE, as the Kotlin function type requires.
     */
    private TaskTriggerChecker checker(List<TaskTriggerChecker.WatchedTask> tasks) {
        return new TaskTriggerChecker(() -> tasks, task -> {
            ran.add(task);
            return Unit.INSTANCE;
        });
    }

    @Test
    public void defaultNetworkChangeSettlesThenRunsTheTasksWhoseTriggersHold() {
        Application context = RuntimeEnvironment.getApplication();
        // Granted before the factory builds the trigger that registers a network callback with
        // this ConnectivityManager.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkStatus status = TriggerEvaluationTest.networkStatus(context);
        // The connection-changed trigger from the factory registers exactly one callback, which
        // the assertion below counts.
        ConnectionChangedTrigger source = new SdkTriggerFactory(context, new MeasurementHelper(), () -> null).getConnectionChanged();
        ScheduledTask onNetwork = TriggerEvaluationTest.task(null, null);
        ScheduledTask onCellular = TriggerEvaluationTest.task(null, null);
        // Both tasks read the same NetworkStatus: one needs any network connected, the other a
        // cellular connection, so an active Wi-Fi network should satisfy only the first.
        source.setListener(checker(List.of(
                new TaskTriggerChecker.WatchedTask(onNetwork, List.of(new NetworkTrigger(NetworkState.CONNECTED, new NetworkDataSource(status)))),
                new TaskTriggerChecker.WatchedTask(onCellular, List.of(new CellularTrigger(CellularState.CONNECTED, new CellularDataSource(status)))))));
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        // Makes the active network Wi-Fi before the callbacks fire, so the triggers see Wi-Fi when
        // they are evaluated.
        TriggerEvaluationTest.setActiveTransport(cm, NetworkCapabilities.TRANSPORT_WIFI);
        // Each registered callback is told the active network became available, which is the
        // change the source reacts to.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        // After one second nothing has run, because the source waits before notifying the checker;
        // after a second more, only the network task has run, so the delay falls between 1000 and
        // 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(onNetwork), ran);
    }

    @Test
    public void locationSettingsAndLocationUpdatesReachTheChecker() {
        Application context = RuntimeEnvironment.getApplication();
        // start is called before the trigger wraps the repository, so the provider-change
        // broadcasts below reach it.
        LocationSettingsRepository repository = new LocationSettingsRepository(context);
        repository.start();
        LocationSettingsTrigger settings = new LocationSettingsTrigger(repository);
        ScheduledTask whenOff = TriggerEvaluationTest.task(null, new GeoLocation());
        settings.setListener(checker(List.of(new TaskTriggerChecker.WatchedTask(whenOff,
                List.of(new LocationSettingTrigger(LocationState.LOCATION_DISABLED_MANDATORY, settings))))));
        // With location still enabled, this broadcast leaves LOCATION_DISABLED_MANDATORY false, so
        // nothing runs.
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());
        // Disabling location and broadcasting again makes the trigger hold, so whenOff runs.
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(false);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.contains(whenOff));

        // Location is switched back on and fine location granted so the repository started below
        // can receive fixes.
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationRepositoryImpl locations = new LocationRepositoryImpl();
        locations.start(context, 0L, 0f);
        MeasurementHelper clock = new MeasurementHelper();
        // The validation settings of 100.0 and 60 000 are the same ones TriggerEvaluationTest
        // uses, where a move of about 150 m counts as improved and one of about 80 m does not.
        ConfigRepository config = new ConfigRepository(new ActiveConfig(new TaskRulesConfig(new TriggerRules(List.of())),
                new MeasurementSettings(new ReportSettings(""), new NrStateConfig(List.of()))),
                new SdkSettings(new LocationSettings(new LocationValidation(100.0, 60_000L))));
        LocationImprovedTrigger improved = new LocationImprovedTrigger(locations, new LocationValidator(clock, config));
        // The task last ran at latitude 40, twelve degrees south of the fix sent below, so the new
        // fix is far from it and counts as improved.
        ScheduledTask ranFarAway = TriggerEvaluationTest.task(null, new GeoLocation(40.0, 13.0, 1L));
        // Drops whenOff from the earlier part, so only the location run is compared.
        ran.clear();
        improved.setListener(checker(List.of(new TaskTriggerChecker.WatchedTask(ranFarAway,
                List.of(new LocationUpdateTrigger(LocationUpdate.LOCATION_HAS_IMPROVED, improved))))));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.0);
        fix.setLongitude(13.0);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the repository's listener, and idling runs the notification
        // that reaches the checker.
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ranFarAway), ran);
    }

    @Test
    public void appComingToTheForegroundAndGoingToTheBackgroundReachTheChecker() {
        Application context = RuntimeEnvironment.getApplication();
        AppLifecycleDataSource lifecycle = new AppLifecycleDataSource(new AppVisibilityRepository(context));
        List<ConnectionTriggerType> checked = new ArrayList<>();
        // This listener only records categories and leaves the other checker methods inert, so the
        // test sees exactly which categories the data source asks for.
        lifecycle.setListener(new TriggerChecker() {
            private final Object lock = new Object();
            @Override public boolean areTriggersMet(Task task, List<?> triggers) { return false; }
            @Override public Object getLock() { return lock; }
            @Override public void updateTasks() { }
            @Override public void checkDataSource(TriggerDataSource dataSource) { }
            @Override public void checkCategory(ConnectionTriggerType category) { checked.add(category); }
        });
        // setup brings the activity to the foreground, which yields exactly one
        // APP_LIFECYCLE_TRIGGER check.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of(ConnectionTriggerType.APP_LIFECYCLE_TRIGGER), checked);
        // Pausing and stopping the only activity sends the app to the background and adds exactly
        // one more check.
        activity.pause().stop();
        assertEquals(2, checked.size());
    }
}
