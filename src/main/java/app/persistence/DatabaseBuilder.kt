package app.persistence

import android.content.Context
import androidx.fragment.app.PlatformUtils
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration

/**
 * Builds a Room database of the given class and file name, opened through the app's open-helper
 * factory. Callbacks and the main-thread setting are applied when build() runs.
 */
class DatabaseBuilder<T : RoomDatabase>(context: Context, klass: Class<T>, name: String) {
    private val builder = Room.databaseBuilder(context, klass, name).openHelperFactory(PlatformUtils())

    @JvmField
    val callbacks: MutableList<RoomDatabase.Callback> = ArrayList()

    @JvmField
    var allowMainThreadQueries = false

    fun addMigrations(vararg migrations: Migration) {
        builder.addMigrations(*migrations)
    }

    fun build(): T {
        callbacks.forEach { builder.addCallback(it) }
        if (allowMainThreadQueries) builder.allowMainThreadQueries()
        return builder.build()
    }
}
