package datastore

import kotlinx.coroutines.flow.Flow
import v0.DataStore
import v0.SingleProcessDataStore

/**
 * A preferences store that hands loading and saving to [delegate] and freezes
 * the preferences returned by each update.
 */
class DelegatingDataStore(private val delegate: SingleProcessDataStore<Preferences>) : DataStore<Preferences> {

    /**
     * The transform must return MutablePreferences. The result is frozen as it goes back to the
     * delegate, so later edits to it fail.
     */
    override suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences =
        delegate.updateData { preferences ->
            transform(preferences).also { updated -> (updated as MutablePreferences).frozen.set(true) }
        }

    override fun data(): Flow<Preferences> = delegate.data()

}
