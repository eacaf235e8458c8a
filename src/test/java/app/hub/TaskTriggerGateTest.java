/*
 * Checks how ComponentHub's resolveTaskState gates a task by one trigger rule with a 60 000 ms
 * delay. gate wires a config holding that rule, a task repository returning the given stored tasks
 * and otherwise empty collaborators. It then asks for the state of a task that would otherwise
 * execute immediately. The gated task always reports a last run of 0, so only the stored tasks'
 * last-run times decide the answer.
 */
package app.hub;

import static org.junit.Assert.assertEquals;

import app.config.TaskTriggerRule;
import app.core2.ActiveConfig;
import app.core2.ConfigRepository;
import app.core2.KeyValueRepository;
import app.core2.MeasurementSettings;
import app.core2.NrStateConfig;
import app.core2.ReportSettings;
import app.core2.TaskRepository;
import app.core2.TaskRulesConfig;
import app.core2.TriggerRules;
import app.measure.MeasurementHelper;
import app.trigger.TaskTriggerChecker;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import task.Task;
import task.TaskState;

/** The trigger-rule gate: a task carrying a rule key runs only once the rule's delay has passed since the last run of a task with that key. */
@RunWith(RobolectricTestRunner.class)
public class TaskTriggerGateTest {

    /**
     * Builds a task carrying the single rule key, with a schedule lambda that returns lastRun in
     * milliseconds.
     */
    static Task task(long lastRun) {
        return new Task() {
            @Override public String getName() { return "video"; }
            @Override public boolean isIntensive() { return false; }
            @Override public List<String> getRuleKeys() { return Collections.singletonList("video-rule"); }
            @Override public Task.Schedule getSchedule() { return () -> lastRun; }
        };
    }

    static TaskState gate(Task task, List<Task> stored) {
        ConfigRepository config = new ConfigRepository(new ActiveConfig(
                new TaskRulesConfig(new TriggerRules(Collections.singletonList(
                        new TaskTriggerRule("video-rule", Collections.emptyList(), 60_000L)))),
                new MeasurementSettings(new ReportSettings("r"), new NrStateConfig(Collections.emptyList()))));
        // The key-value store is null, so these tests assume the gate path never reads it.
        TaskRepository repository = new TaskRepository() {
            @Override public KeyValueRepository getKeyValueRepository() { return null; }
            @Override public List<Task> getAllTasks() { return stored; }
        };
        ComponentHub hub = new ComponentHub(config,
                new TaskTriggerChecker(Collections::emptyList, t -> kotlin.Unit.INSTANCE),
                names -> Collections.emptyList(), repository, new MeasurementHelper());
        return hub.resolveTaskState(task, TaskState.EXECUTE_IMMEDIATELY);
    }

    @Test
    public void aRuleRunsOnlyAfterItsDelaySinceTheLastRunOfItsKey() {
        long now = System.currentTimeMillis();
        // Last run 10 000 ms ago against a 60 000 ms delay: the delay has not passed, so the task
        // is held back.
        assertEquals(TaskState.DO_NOTHING, gate(task(0), Collections.singletonList(task(now - 10_000))));
        // 120 000 ms ago exceeds the 60 000 ms delay, so the task runs and skips its own delay.
        assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY,
                gate(task(0), Collections.singletonList(task(now - 120_000))));
        // No stored task carries the key: never run, so ready (maxOf used to throw here).
        assertEquals(TaskState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, gate(task(0), Collections.emptyList()));
    }
}
