package app.comparator

import app.core2.TaskData
import app.core2.TaskQueue

/**
 * Orders the queue's history oldest first (by insertion time, then id), so that TaskQueue's trims,
 * which keep the last entries, keep the most recent tasks.
 */
class TaskComparator(val queue: TaskQueue) : Comparator<TaskData> {
    override fun compare(a: TaskData, b: TaskData): Int =
        compareValuesBy(a, b, { it.insertedAt }, { it.id })
}
