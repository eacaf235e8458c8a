/*
 * Passes the given config JSON string unchanged to the config updater's updateConfigJson.
 */
package commands

import app.tasks.Command
import locator.ServiceLocator

internal data class UpdateSdkConfigJsonCommand(val serviceLocator: ServiceLocator, val configJson: String) : Command {

    override fun run() {
        serviceLocator.configUpdater().run {
            updateConfigJson(configJson)
        }
    }
}
