/*
 * Hides the config spinner and logs whether the fetch worked. Logs the button tap before opening
 * the agreement.
 */
package app.presenter

import app.analytics.AnalyticsTracker
import app.core.ConnectivityMonitor
import app.view.WelcomeView

/** Welcome screen: the config fetch's progress, then on to the agreement. */
class WelcomePresenter(val view: WelcomeView, val monitor: ConnectivityMonitor, val analytics: AnalyticsTracker) {

    /**
     * The spinner is hidden in both outcomes; only the logged event name differs.
     */
    fun onConfigFetched(successful: Boolean) {
        view.showConfigLoading(false)
        analytics.logEvent(if (successful) "welcome_config_loaded" else "welcome_config_failed")
    }

    fun onLetsGoClicked() {
        analytics.logEvent("welcome_lets_go")
        view.openAgreement()
    }
}
