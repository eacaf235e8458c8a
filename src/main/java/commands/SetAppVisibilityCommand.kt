/*
 * Records whether the app is visible in the visibility repository and then notifies every
 * registered listener, both when the app becomes visible and when it is hidden.
 */
package commands

import events.AppVisibilityListener
import app.tasks.Command
import locator.ServiceLocator

internal data class SetAppVisibilityCommand(
    private val serviceLocator: ServiceLocator,
    private val appVisible: Boolean
) : Command {
    override fun run() {
        serviceLocator.appVisibilityRepository().run {
            // Listeners are called with no argument, so the new state is written before any of
            // them runs.
            isInForeground = appVisible

            if (appVisible) {
                // Only the flag for the current direction is set to true, and this command never
                // clears either flag.
                appHasComeToForeground = true
                // Listeners are called while holding the listeners monitor.
                synchronized(listeners) {
                    listeners.forEach(AppVisibilityListener::onAppVisibilityChanged)
                }
            } else {
                appWentToBackground = true
                synchronized(listeners) {
                    listeners.forEach(AppVisibilityListener::onAppVisibilityChanged)
                }
            }
        }
    }
}
