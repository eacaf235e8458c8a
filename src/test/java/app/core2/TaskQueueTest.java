/*
 * Feeds TaskQueue through anonymous ScheduledTask and MeasurementHelper implementations. The
 * helper's clock rises by one millisecond on each read, so successive reads never return the same
 * time.
 */
package app.core2;

import static org.junit.Assert.assertEquals;

import app.config3.ScheduledTask;
import app.measure.MeasurementHelper;
import org.junit.Test;

/** The recent-task history keeps at most 10 "core" tasks and 15 in all, the most recent ones. */
public class TaskQueueTest {

    static ScheduledTask task(String name, long id) {
        return new ScheduledTask() {
            @Override public String getName() { return name; }
            @Override public long getId() { return id; }
        };
    }

    @Test
    public void keepsTheTenLatestCoreTasksAndFifteenInAll() {
        long[] clock = {1000};
        TaskQueue queue = new TaskQueue(new MeasurementHelper() {
            @Override public long getTimeMillis() { return clock[0]++; }
        });
        for (long id = 1; id <= 12; id++) queue.addTask(task("core", id));
        assertEquals(10, queue.getTasks().size());
        // Twelve core tasks against a cap of ten drop ids 1 and 2, leaving id 3 first.
        assertEquals(3L, queue.getTasks().get(0).getId());
        for (long id = 100; id < 110; id++) queue.addTask(task("other", id));
        assertEquals(15, queue.getTasks().size());
        // Ten other tasks after ten core ones would make 20; the cap of 15 keeps the newest,
        // ending at id 109.
        assertEquals(109L, queue.getTasks().get(14).getId());
    }
}
