/*
 * Feeds app visibility changes into trigger checking. While a checker is attached, this source is
 * registered as a visibility listener on the repository. Each visibility change calls refresh,
 * which runs the inherited checkTriggers for the lifecycle category.
 */
package app.trigger

import app.config3.TriggerChecker
import app.core2.AppVisibilityRepository

class AppLifecycleDataSource(val appVisibilityRepository: AppVisibilityRepository) :
    TriggerDataSource(), events.AppVisibilityListener {

    override fun onAppVisibilityChanged() = refresh()

    private val category = ConnectionTriggerType.APP_LIFECYCLE_TRIGGER
    private val triggerTypes = listOf(
        TriggerType.APP_LIFECYCLE,
        TriggerType.APP_BACKGROUND,
        TriggerType.APP_FOREGROUND
    )

    private var checker: TriggerChecker? = null
        /**
         * Setting a checker registers this source with the repository. Clearing it removes this
         * source from the repository's listener list under that list's own lock.
         */
        override var listener: TriggerChecker?
            get() = checker
            set(value) {
                checker = value
                if (value == null) {
                    synchronized(appVisibilityRepository.listeners) {
                        if (appVisibilityRepository.listeners.contains(this)) {
                            appVisibilityRepository.listeners.remove(this)
                        }
                    }
                } else {
                    appVisibilityRepository.addListener(this)
                }
            }

    override fun getCategory(): ConnectionTriggerType {
        return category
    }

    override fun getTriggerTypes(): List<TriggerType> {
        return triggerTypes
    }

}
