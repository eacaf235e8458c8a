package locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import binding.BinderType;
import binding.TaskService;
import android.os.Parcel;
import app.config.TaskInfo;
import app.config.TaskSchedule;
import app.trigger.AppLifecycleDataSource;
import app.trigger.TaskTriggerChecker;
import commands.SdkLifecycleCommand;
import database.SdkDatabaseHelper;
import initialisation.SdkInitialiser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK's commands, run through its entry (SdkServiceLocator) as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkCommandsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String CONFIG = "{\"trigger_configs\":[],\"tasks\":[{\"name\":\"core\",\"jobs\":[],"
            + "\"schedule\":{\"initial_delay_ms\":60000}}]}";

    @After
    public void clearKey() {
        System.clearProperty("sdk.api.key");
    }

    /** The task summaries the SDK sends to a client's OnTasksResultListener binder (transaction 1). */
    private List<TaskInfo> tasks() throws Exception {
        List<TaskInfo> received = new ArrayList<>();
        Binder listener = new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                assertEquals(1, code);
                data.enforceInterface("com.raltatia.sdk.data.task.OnTasksResultListener");
                received.addAll(data.createTypedArrayList(TaskInfo.CREATOR));
                reply.writeNoException();
                return true;
            }
        };
        SdkServiceLocator.getTasks(app, listener).get();
        return received;
    }

    private int pendingJobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size();
    }

    @Test
    public void scheduledTasksAreListedAndGoneAfterCancel() throws Exception {
        SdkServiceLocator.scheduleTask(app, 7L, "speed", "DOWNLOAD", new TaskSchedule(), "").get();
        List<TaskInfo> listed = tasks();
        assertEquals(1, listed.size());
        assertEquals(7L, listed.get(0).getId());
        assertEquals("custom_DOWNLOAD", listed.get(0).getName());
        // Its trigger (screen on) holds, so the checker runs it once through the gate.
        for (int i = 0; i < 50 && tasks().get(0).getRunCount() == 0; i++) Thread.sleep(20);
        assertEquals(1, tasks().get(0).getRunCount());
        assertEquals(1, SdkServiceLocator.instance(app).resultStores().get(0).getResults().size());

        SdkServiceLocator.cancelTask(app, 7L).get();
        SdkServiceLocator.cancelTask(app, 99L).get(); // unknown id: nothing happens
        assertTrue(tasks().isEmpty());
    }

    @Test
    public void aClientBoundToTheTaskServiceGetsTheTaskSummaries() throws Exception {
        SdkServiceLocator.scheduleTask(app, 5L, "speed", "UPLOAD", new TaskSchedule(), "").get();
        Intent intent = new Intent(app, TaskService.class).putExtra("BINDER_TYPE", BinderType.GET_TASKS);
        IBinder service = Robolectric.buildService(TaskService.class, intent).create().get().onBind(intent);

        List<TaskInfo> received = new ArrayList<>();
        Binder listener = new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.raltatia.sdk.data.task.OnTasksResultListener");
                received.addAll(data.createTypedArrayList(TaskInfo.CREATOR));
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeStrongBinder(listener);
        service.transact(1, data, reply, 0);
        assertEquals("custom_UPLOAD", received.get(0).getName());
    }

    @Test
    public void aConfiguredTaskIsScheduledFromTheConfigJsonAndConsentFalseStopsAll() throws Exception {
        SdkServiceLocator.scheduleTask(app, 1L, "core", "", new TaskSchedule(), "").get();
        assertTrue(ShadowLog.getLogsForTag("TaskFactory").get(0).msg.contains("no job specified"));
        assertTrue(tasks().isEmpty());

        SdkServiceLocator.updateConfigJson(app, CONFIG).get();
        SdkServiceLocator.scheduleTask(app, 1L, "core", "", new TaskSchedule(5000L), "").get();
        assertEquals("core", tasks().get(0).getName());
        assertEquals(1, pendingJobs());

        SdkServiceLocator.lifecycle(app, SdkLifecycleCommand.SCHEDULE_TASK_CHECK).get();
        assertEquals(1, pendingJobs());

        // Its platform job is due (as TaskJobService reports it): it runs and leaves a result.
        SdkServiceLocator.instance(app).jobScheduler().onJobDue(tasks().get(0).getId());
        for (int i = 0; i < 50 && tasks().get(0).getRunCount() == 0; i++) Thread.sleep(20);
        assertEquals(1, SdkServiceLocator.instance(app).resultStores().get(0).getResults().size());

        SdkServiceLocator.setCollectionConsent(app, false).get();
        SdkServiceLocator.instance(app).resultStores().get(0).getExecutor().submit(() -> { }).get();
        assertTrue(SdkServiceLocator.instance(app).resultStores().get(0).getResults().isEmpty());
        assertFalse(SdkServiceLocator.instance(app).privacyRepository().isGdprConsentGiven());
        assertTrue(tasks().isEmpty());
        assertEquals(0, pendingJobs());
    }

    @Test
    public void startMigratesOnceThenInitialisesWithConsentAndTheKeySetting() throws Exception {
        SQLiteDatabase legacy = new SdkDatabaseHelper(app, "raltatia-sdk.db").getWritableDatabase();
        legacy.execSQL("INSERT INTO key_value VALUES (?, ?, ?)", new Object[] {"legacy_flag", "true", "boolean"});
        legacy.close();
        System.setProperty("sdk.api.key", "key-from-setting");

        SdkServiceLocator.initialise(app).get();
        ServiceLocator locator = SdkServiceLocator.instance(app);
        assertTrue(locator.keyValueRepository().getBoolean("legacy_flag"));
        assertTrue(locator.keyValueRepository().getBoolean("is_legacy_migration_done"));
        assertEquals("16", locator.sdkIdStore().runningSdkId());
        assertFalse(SdkInitialiser.INSTANCE.getInitialised()); // no consent yet

        SdkServiceLocator.setCollectionConsent(app, true).get();
        SdkServiceLocator.initialise(app).get();
        assertTrue(SdkInitialiser.INSTANCE.getInitialised());
        assertEquals("key-from-setting", locator.sdkDataRepository().getApiKey());
    }

    @Test
    public void appVisibilityReachesTheLifecycleSources() throws Exception {
        ServiceLocator locator = SdkServiceLocator.instance(app);
        AtomicInteger checks = new AtomicInteger();
        AppLifecycleDataSource source = new AppLifecycleDataSource(locator.appVisibilityRepository());
        source.setListener(new TaskTriggerChecker(() -> {
            checks.incrementAndGet();
            return Collections.emptyList();
        }, t -> kotlin.Unit.INSTANCE));

        SdkServiceLocator.setAppVisibility(app, true).get();
        assertTrue(locator.appVisibilityRepository().isInForeground());
        assertTrue(locator.appVisibilityRepository().getAppHasComeToForeground());
        SdkServiceLocator.setAppVisibility(app, false).get();
        assertFalse(locator.appVisibilityRepository().isInForeground());
        assertEquals(2, checks.get());
    }
}
