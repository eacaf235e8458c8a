/*
 * Keeps a short, time-stamped history of added tasks. Each addTask sorts the list with
 * TaskComparator, keeps the last ten "core" entries and then the last fifteen entries overall, all
 * under the list's lock, which the nested calls re-enter.
 */
package app.core2

import app.comparator.TaskComparator
import app.config3.ScheduledTask
import app.measure.MeasurementHelper

class TaskQueue(val dateTimeRepository: MeasurementHelper) {
    val tasks = ArrayList<TaskData>()

    fun addTask(task: ScheduledTask) {
        synchronized(tasks) {
            task.prepare()
            tasks.add(TaskData(task.name, task.id, dateTimeRepository.getTimeMillis()))
            sortTasks()
            trimCoreTasks()
            trimTasks()
        }
    }

    fun sortTasks() {
        synchronized(tasks) {
            val descending = TaskComparator(this)
            tasks.sortWith(descending)
        }
    }

    fun trimCoreTasks() {
        synchronized(tasks) {
            val notCoreTasks = tasks.filter { it.name != "core" }
            val coreTasks = tasks.filter { it.name == "core" }
            if (coreTasks.size > 10) {
                // Example: with 12 core entries the first 2 are dropped, and core entries are then
                // placed ahead of the rest.
                val sublist = coreTasks.drop(coreTasks.size - 10)
                tasks.clear()
                tasks.addAll(sublist)
                tasks.addAll(notCoreTasks)
            }
        }
    }

    fun trimTasks() {
        synchronized(tasks) {
            if (tasks.size > 15) {
                // After that regrouping, core entries come first and are dropped before non-core
                // ones; 17 entries lose their first 2.
                val sublist = tasks.drop(tasks.size - 15)
                tasks.clear()
                tasks.addAll(sublist)
            }
        }
    }
}
