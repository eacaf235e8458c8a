package datastore

import v0.i_2
import v0.m0_2

/**
 * A preferences store that hands loading and saving to [delegate] and freezes
 * the preferences returned by each update.
 */
class DelegatingDataStore(private val delegate: m0_2<Preferences>) : i_2<Preferences> {

    /**
     * The transform must return MutablePreferences. The result is frozen as it goes back to the
     * delegate, so later edits to it fail.
     */
    override suspend fun a(transform: suspend (Preferences) -> Preferences): Preferences =
        delegate.a { preferences ->
            transform(preferences).also { updated -> (updated as MutablePreferences).frozen.set(true) }
        }

    override fun b(): fc.b_2<Preferences> = delegate.b()

}
