/*
 * Drives SdkConfigManager.applyConfig through the SDK's service locator. It reads the effects back
 * from the config repository, the preference stores, the task store and the job scheduler. The
 * first test traces one config through three applications that differ only in hash and task name.
 * The second checks that the udp and log_config sections survive the stored JSON round trip, with
 * missing keys falling back to ConfigHelper's defaults.
 */
package app.config3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.config.ConfigHelper;
import app.config.SdkConfig;
import app.config.TaskItemConfig;
import app.core2.ActiveConfig;
import config.ConfigMapSuccess;
import java.util.List;
import java.util.stream.Collectors;
import locator.SdkServiceLocator;
import locator.ServiceLocator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tasks.Task;

/**
 * applyConfig: default tasks merged in, JSON stored (the job sections too), and tasks reconciled only
 * when the hash changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkConfigManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal config: a hash, the priority list "16,3", one cross-task delay of 500 ms in
     * group g, and one task with the given name and a 1000 ms initial delay.
     */
    static String config(String hash, String task) {
        return "{\"content\":{\"config_hash\":\"" + hash + "\",\"config\":{\"sdk_priority_list\":\"16,3\","
                + "\"task_config\":{\"cross_task_delays\":[{\"delay_in_ms\":500,\"group\":\"g\",\"triggers\":[]}]},"
                + "\"tasks\":[{\"name\":\"" + task + "\",\"schedule\":{\"initial_delay_ms\":1000}}]}}}";
    }

    /**
     * Names of the tasks in the task store, sorted so that comparisons ignore storage order.
     */
    private List<String> stored(ServiceLocator locator) {
        return locator.taskStore().getRepository().getAll().stream().map(Task::getName).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void aChangedConfigIsMergedStoredAndReconciledAnUnchangedOneOnlyStored() {
        ServiceLocator locator = SdkServiceLocator.instance(app);
        SdkConfigManager manager = locator.sdkConfigManager();

        manager.applyConfig(config("h1", "video"));
        List<TaskItemConfig> items = locator.configRepository().getCurrentConfig().getTaskSchedulerConfig().getTaskItemConfigs();
        assertEquals("video", items.get(0).getName());
        assertEquals("core", items.get(1).getName()); // the default task, appended
        assertEquals(List.of("core", "video"), stored(locator));
        assertEquals(500L, locator.configRepository().getCurrentConfig().getTaskConfig().getTriggerConfig().getRules().get(0).getDelayMillis());
        assertTrue(locator.preferencesRepository().getString("sdk_config_json-back", "").contains("\"core\""));
        assertEquals("16,3", locator.sdkIdStore().preferences().getString("sdkPriorityList", null));
        assertTrue(locator.keyValueRepository().getLong("config_last_update_time-back", 0L) > 0L);

        // The same hash again: stored, but the tasks are left as they are.
        Task video = locator.taskStore().getRepository().getAll().stream()
                .filter(t -> t.getName().equals("video")).findFirst().get();
        // Cancelling video on the platform scheduler removes it from the task store. Had the
        // same-hash apply reconciled, video would be scheduled again, yet only core remains.
        locator.jobScheduler().getPlatformScheduler().cancel(video);
        manager.applyConfig(config("h1", "video"));
        assertEquals(List.of("core"), stored(locator));

        // A new hash: the task the config no longer has goes, the new one is scheduled.
        manager.applyConfig(config("h2", "audio"));
        // The h2 config lists audio instead of video, so reconciling drops video and schedules
        // audio; core stays because the default task is merged in again.
        assertEquals(List.of("audio", "core"), stored(locator));
    }

    @Test
    public void theJobSectionsAreStoredWithTheConfigAndKeysTheyLackKeepTheDefaults() {
        ServiceLocator locator = SdkServiceLocator.instance(app);
        // Only host and packet_count are given for udp and only export_url for log_config; every
        // other field must come from the defaults.
        locator.sdkConfigManager().applyConfig("{\"config\":{\"udp\":{\"host\":\"127.0.0.1\",\"packet_count\":7},"
                + "\"log_config\":{\"export_url\":\"https://127.0.0.1:8091/up\"},\"tasks\":[]}}");
        String stored = locator.preferencesRepository().getString("sdk_config_json-back", "");
        // Parsing the stored JSON with the measurement mapper shows the job sections were written
        // into the stored text itself.
        ActiveConfig config = ((ConfigMapSuccess) locator.measurementConfigJsonMapper().parseConfig(stored)).getConfig();
        SdkConfig defaults = ConfigHelper.defaultConfig();
        assertEquals("127.0.0.1", config.getSdkConfig().getUdp().getHost());
        assertEquals(7, config.getSdkConfig().getUdp().getPacketCount());
        assertEquals(defaults.getUdp().getPacketSize(), config.getSdkConfig().getUdp().getPacketSize());
        assertEquals(defaults.getIcmp(), config.getSdkConfig().getIcmp());
        assertEquals("https://127.0.0.1:8091/up", config.getUploadConfig().getExportUrl());
        assertEquals(defaults.getLogging().getReportName(), config.getUploadConfig().getReportName());
    }
}
