/*
 * Stores the consent choice under "gdpr_consent_given" and then runs a lifecycle command inline on
 * the calling thread. Giving consent restarts tasks; withdrawing it runs the full teardown.
 */
package commands

import app.tasks.Command
import locator.ServiceLocator

internal data class SetCollectionConsentCommand(
    private val serviceLocator: ServiceLocator,
    private val consentGiven: Boolean
) : Command {

    override fun run() {
        with(serviceLocator) {
            privacyRepository().run {
                keyValueRepository.putBoolean("gdpr_consent_given", consentGiven)
            }

            if (consentGiven) {
                SdkLifecycleCommand (serviceLocator, SdkLifecycleCommand.RESTART_TASKS).run()
            } else {
                SdkLifecycleCommand (
                    serviceLocator = serviceLocator,
                    mode = SdkLifecycleCommand.ALL_TASKS_COMPLETE
                ).run()
            }
        }
    }
}
