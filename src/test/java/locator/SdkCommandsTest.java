/*
 * Exercises SdkServiceLocator's static commands against Robolectric's shadowed system services.
 * State is read back three ways: task summaries sent to a Binder listener, pending platform jobs
 * from JobScheduler, and result stores on the locator instance. Each test calls get() on a
 * command's future so the command has finished before it asserts. The tests cover scheduling and
 * cancelling custom and configured tasks, binding TaskService, withdrawing consent, migrating a
 * legacy database at start-up, and tasks triggered by app visibility.
 */
package locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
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
import android.os.Process;
import app.config.TaskInfo;
import app.config.TaskSchedule;
import commands.SdkLifecycleCommand;
import database.SdkDatabaseHelper;
import initialisation.SdkInitialiser;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import keepalive.KeepAliveScheduler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

/** The SDK's commands, run through its entry (SdkServiceLocator) as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkCommandsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One task named core with no jobs and a one-minute initial delay.
     */
    private static final String CONFIG = "{\"trigger_configs\":[],\"tasks\":[{\"name\":\"core\",\"jobs\":[],"
            + "\"schedule\":{\"initial_delay_ms\":60000}}]}";

    @After
    public void clearKey() {
        // Only the start-up test sets this property, and clearing it after each test keeps it from
        // leaking into the next.
        System.clearProperty("sdk.api.key");
    }

    /** The task summaries the SDK sends to a client's OnTasksResultListener binder (transaction 1). */
    private List<TaskInfo> tasks() throws Exception {
        // The Binder listener checks the transaction code and the interface token, then unparcels
        // the TaskInfo list. The list is returned after get(), so the test relies on the listener
        // having been called by then.
        List<TaskInfo> received = new ArrayList<>();
        Binder listener = new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                assertEquals(1, code);
                data.enforceInterface("com.raltatia.sdk.data.task.OnTasksResultListener");
                received.addAll(data.createTypedArrayList(TaskInfo.CREATOR));
                // The reply gets the usual no-exception header that a Binder reply carries.
                reply.writeNoException();
                return true;
            }
        };
        SdkServiceLocator.getTasks(app, listener).get();
        return received;
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private int pendingJobs() {
        // Counts every pending platform job of this app, not only the SDK's own.
        return jobs().getAllPendingJobs().size();
    }

    @Test
    public void scheduledTasksAreListedAndGoneAfterCancel() throws Exception {
        SdkServiceLocator.setCollectionConsent(app, true).get();
        SdkServiceLocator.scheduleTask(app, 7L, "speed", "DOWNLOAD", new TaskSchedule(), "").get();
        List<TaskInfo> listed = tasks();
        assertEquals(1, listed.size());
        assertEquals(7L, listed.get(0).getId());
        // A custom task is named custom_ plus its job type, not the given speed.
        assertEquals("custom_DOWNLOAD", listed.get(0).getName());
        // Its trigger (screen on) holds, so the checker runs it once through the gate.
        for (int i = 0; i < 50 && tasks().get(0).getRunCount() == 0; i++) Thread.sleep(20);
        assertEquals(1, tasks().get(0).getRunCount());
        // That run left one result in the first result store.
        assertEquals(1, SdkServiceLocator.instance(app).resultStores().get(0).getResults().size());

        SdkServiceLocator.cancelTask(app, 7L).get();
        SdkServiceLocator.cancelTask(app, 99L).get(); // unknown id: nothing happens
        // Cancelling the known id removed its task, so the list is empty.
        assertTrue(tasks().isEmpty());
    }

    @Test
    public void aClientBoundToTheTaskServiceGetsTheTaskSummaries() throws Exception {
        SdkServiceLocator.scheduleTask(app, 5L, "speed", "UPLOAD", new TaskSchedule(), "").get();
        // The BINDER_TYPE extra selects which binder onBind returns.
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
        // The transaction carries only the listener binder and no interface token.
        data.writeStrongBinder(listener);
        service.transact(1, data, reply, 0);
        assertEquals("custom_UPLOAD", received.get(0).getName());
    }

    @Test
    public void aConfiguredTaskIsScheduledFromTheConfigJsonAndConsentFalseStopsAll() throws Exception {
        SdkServiceLocator.setCollectionConsent(app, true).get();
        // Before any config names a task core, this call finds no job to run and lists nothing.
        SdkServiceLocator.scheduleTask(app, 1L, "core", "", new TaskSchedule(), "").get();
        // The first TaskFactory log entry says no job was specified.
        assertTrue(ShadowLog.getLogsForTag("TaskFactory").get(0).msg.contains("no job specified"));
        assertTrue(tasks().isEmpty());

        SdkServiceLocator.updateConfigJson(app, CONFIG).get();
        SdkServiceLocator.scheduleTask(app, 1L, "core", "", new TaskSchedule(5000L), "").get();
        assertEquals("core", tasks().get(0).getName());
        // Scheduling the configured task created one platform job.
        assertEquals(1, pendingJobs());

        SdkServiceLocator.lifecycle(app, SdkLifecycleCommand.SCHEDULE_TASK_CHECK).get();
        // The schedule check leaves that job alone rather than adding another.
        assertEquals(1, pendingJobs());

        // Its platform job is due (as JobSchedulerService reports it): it runs and leaves a result.
        SdkServiceLocator.instance(app).jobScheduler().onJobDue(tasks().get(0).getId());
        // Polls until the run is counted.
        for (int i = 0; i < 50 && tasks().get(0).getRunCount() == 0; i++) Thread.sleep(20);
        assertEquals(1, SdkServiceLocator.instance(app).resultStores().get(0).getResults().size());

        // A one-off copy stands beside its task, each with its own platform job.
        SdkServiceLocator.scheduleTask(app, 2L, "core", "", new TaskSchedule(5000L), "core_once").get();
        // The last argument names the copy, and it is listed after core.
        assertEquals(List.of("core", "core_once"), tasks().stream().map(TaskInfo::getName).collect(Collectors.toList()));
        // Two tasks, two platform jobs.
        assertEquals(2, pendingJobs());

        SdkServiceLocator.setCollectionConsent(app, false).get();
        // Submitting an empty task and waiting for it gives work queued earlier on the same
        // executor its turn before the results are checked.
        SdkServiceLocator.instance(app).resultStores().get(0).getExecutor().submit(() -> { }).get();
        assertTrue(SdkServiceLocator.instance(app).resultStores().get(0).getResults().isEmpty());
        assertFalse(SdkServiceLocator.instance(app).privacyRepository().isGdprConsentGiven());
        // Withdrawing consent emptied the results, cleared the consent flag, dropped every task
        // and cancelled every platform job.
        assertTrue(tasks().isEmpty());
        assertEquals(0, pendingJobs());

        // Without consent a task scheduled afterwards runs nothing when due.
        SdkServiceLocator.scheduleTask(app, 1L, "core", "", new TaskSchedule(5000L), "").get();
        SdkServiceLocator.instance(app).jobScheduler().onJobDue(tasks().get(0).getId());
        // There is nothing to poll for, so a fixed wait gives a run the chance to occur before the
        // count is checked.
        Thread.sleep(100);
        assertEquals(0, tasks().get(0).getRunCount());
        assertTrue(SdkServiceLocator.instance(app).resultStores().get(0).getResults().isEmpty());
    }

    @Test
    public void startMigratesOnceThenInitialisesWithConsentAndTheKeySetting() throws Exception {
        // Writes a legacy database through SdkDatabaseHelper before the SDK starts, so initialise
        // finds a row to migrate.
        SQLiteDatabase legacy = new SdkDatabaseHelper(app, "raltatia-sdk.db").getWritableDatabase();
        // The columns are key, value and type.
        legacy.execSQL("INSERT INTO key_value VALUES (?, ?, ?)", new Object[] {"legacy_flag", "true", "boolean"});
        legacy.close();
        System.setProperty("sdk.api.key", "key-from-setting");

        // Started without consent: migration runs but initialisation does not.
        SdkServiceLocator.initialise(app).get();
        ServiceLocator locator = SdkServiceLocator.instance(app);
        assertTrue(locator.keyValueRepository().getBoolean("legacy_flag"));
        // Migration stores its own done flag next to the copied row.
        assertTrue(locator.keyValueRepository().getBoolean("is_legacy_migration_done"));
        assertEquals("16", locator.sdkIdStore().runningSdkId());
        assertFalse(SdkInitialiser.INSTANCE.getInitialised()); // no consent yet

        SdkServiceLocator.setCollectionConsent(app, true).get();
        // The coexistence gate answers first: outside the app's main process it refuses.
        ShadowActivityManager processes = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // The process name ends in :sdk, so this process is not the app's main process.
        processes.setProcesses(List.of(new RunningAppProcessInfo(app.getPackageName() + ":sdk", Process.myPid(), null)));
        SdkServiceLocator.initialise(app).get();
        // The gate refused, so no keep-alive job was scheduled.
        assertNull(jobs().getPendingJob(KeepAliveScheduler.JOB_ID));

        // In the main process, with no app that outranks this one, it allows: initialised, and the first keep-alive job.
        processes.setProcesses(List.of(new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
        SdkServiceLocator.initialise(app).get();
        assertTrue(SdkInitialiser.INSTANCE.getInitialised());
        // The API key comes from the sdk.api.key system property set above.
        assertEquals("key-from-setting", locator.sdkDataRepository().getApiKey());
        assertNotNull(jobs().getPendingJob(KeepAliveScheduler.JOB_ID));
    }

    @Test
    public void anAppForegroundTaskRunsWhenTheAppBecomesVisible() throws Exception {
        SdkServiceLocator.setCollectionConsent(app, true).get();
        // An APP_FOREGROUND task with repeat_count 0.
        SdkServiceLocator.updateConfigJson(app, "{\"trigger_configs\":[],\"tasks\":[{\"name\":\"shown\",\"jobs\":[],"
                + "\"execution_triggers\":[\"APP_FOREGROUND\"],\"schedule\":{\"repeat_count\":0}}]}").get();
        SdkServiceLocator.setAppVisibility(app, false).get();
        Thread.sleep(100);
        // While the app is hidden, the task has not run after 100 ms.
        assertEquals(0, tasks().get(0).getRunCount());

        SdkServiceLocator.setAppVisibility(app, true).get();
        // Polls every 20 ms, for up to about one second, once the app is visible.
        for (int i = 0; i < 50 && tasks().get(0).getRunCount() == 0; i++) Thread.sleep(20);
        assertEquals(1, tasks().get(0).getRunCount());
    }
}
