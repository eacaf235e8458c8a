package datastore

import app.speedtest.util.SpeedTestUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FrozenPreferencesTest {
    private val runs = PreferencesKey<Int>("runs")

    @Test
    fun preferencesReturnedByAnUpdateAreFrozenAndTheNextUpdateEditsACopy() = runBlocking {
        val store = SpeedTestUtils.createDataStore(null, emptyList(), object : cc.c0_2 {}, object : x0.b_2 {})

        val first = store.a { editCopy(it) { prefs -> prefs[runs] = 1 } } as MutablePreferences
        assertThrows(IllegalStateException::class.java) { first[runs] = 2 }

        val second = store.a { editCopy(it) { prefs -> prefs[runs] = (prefs.get(runs) ?: 0) + 1 } }
        assertEquals(2, second.get(runs))
        assertEquals(1, first.get(runs))
    }
}
