/*
 * Gives access to all stored tasks and their key-value repository.
 */
package app.core2

import task.Task

interface TaskRepository {
    val keyValueRepository: KeyValueRepository
    fun getAllTasks(): List<Task>
}
