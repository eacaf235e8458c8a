package app.trigger.base;

import app.config3.ScheduledTask;
import app.trigger.TriggerDataSource;
import app.trigger.TriggerType;

/**
 * One condition a task can wait for. The one base of every trigger: Kotlin subclasses override
 * either getTriggerType() or the triggerType property form of it.
 */
public abstract class Trigger {
    public final TriggerDataSource dataSource;

    public Trigger(TriggerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public abstract TriggerType getTriggerType();

    /** Whether the condition holds now for the task. */
    public abstract boolean evaluate(ScheduledTask task);

    public final boolean isSatisfied(ScheduledTask task) {
        return evaluate(task);
    }
}
