/*
 * Sets up SdkContext with the application first, then runs SdkInitialiser with the application and
 * the API key.
 */
package commands

import initialisation.SdkContext
import initialisation.SdkInitialiser
import app.tasks.Command
import locator.ServiceLocator

internal data class InitialiseSdkCommand(val serviceLocator: ServiceLocator, val apiKey: String): Command {

    override fun run() {
        val application = serviceLocator.getApplication()
        SdkContext.init(application)
        SdkInitialiser.initialise(application, apiKey)
    }
}
