/*
 * Checks a DataStore built by SpeedTestUtils.createDataStore over a temporary file. Preferences
 * returned by an update refuse further edits, the next update edits a copy, and a new store over
 * the same file reads the stored value.
 */
package datastore

import app.speedtest.util.SpeedTestUtils
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FrozenPreferencesTest {
    private val runs = PreferencesKey<Int>("runs")
    /**
     * The temp file is deleted right away so only its path is used and the store writes the file
     * itself. deleteOnExit removes it after the run.
     */
    private val file = File.createTempFile("settings", ".preferences_pb").apply { delete(); deleteOnExit() }

    /**
     * Every call builds a new store over the same file, which the last assertion depends on.
     */
    private fun store() = SpeedTestUtils.createDataStore(null, emptyList(), object : cc.DataStoreScope {}) { file }

    @Test
    fun preferencesReturnedByAnUpdateAreFrozenAndTheNextUpdateEditsACopy() = runBlocking {
        val store = store()

        val first = store.updateData { editCopy(it) { prefs -> prefs[runs] = 1 } } as MutablePreferences
        // Setting a key on the returned preferences throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { first[runs] = 2 }

        // The update reads 1 from the stored preferences and writes 1 + 1 = 2, while first still
        // holds 1.
        val second = store.updateData { editCopy(it) { prefs -> prefs[runs] = (prefs.get(runs) ?: 0) + 1 } }
        assertEquals(2, second.get(runs))
        assertEquals(1, first.get(runs))

        // A store made again over the same file reads what the updates stored.
        assertEquals(2, store().data().first().get(runs))
    }
}
