/*
 * Copies legacy data into the current stores: each task from the legacy data repository goes into
 * the task store's repository, and each legacy key-value entry into the current key-value
 * repository.
 */
package migration

import android.database.sqlite.SQLiteOpenHelper
import locator.TaskStore
import prefs.SdkPreferencesRepository
import storage.SdkDataRepository

/** Moves the legacy SDK database's tasks and settings into the current SDK stores (once). */
class DatabaseMigrator(
    val legacyDataRepository: SdkDataRepository,
    val taskStore: TaskStore,
    val legacyKeyValueRepository: data.KeyValueRepository,
    val keyValueRepository: app.core2.KeyValueRepository,
    val sdkIdStore: SdkPreferencesRepository,
    val databaseHelper: SQLiteOpenHelper
) {
    fun migrateTasks() {
        legacyDataRepository.getTasks().forEach { taskStore.repository.put(it) }
    }

    fun migrateSettings() {
        // Booleans and Strings keep their type; Longs are stored as decimal strings; values of any
        // other type are skipped.
        for ((key, value) in legacyKeyValueRepository.entries()) {
            when (value) {
                is Boolean -> keyValueRepository.putBoolean(key, value)
                is String -> keyValueRepository.putString(key, value)
                is Long -> keyValueRepository.putString(key, value.toString())
            }
        }
    }
}
