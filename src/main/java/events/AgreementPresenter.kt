package events

import android.os.Handler
import android.os.Looper
import agreement.AgreementView
import app.analytics.AnalyticsTracker
import app.provider.ConfigProvider
import app.store.ConfigStore
import java.util.concurrent.Executor

/**
 * Merged roles: the agreement presenter (view, interactor, analytics) and its interactor, which
 * stores the consent on the executor.
 */
class AgreementPresenter {
    var view: AgreementView? = null
    var interactor: AgreementPresenter? = null
    var analytics: AnalyticsTracker? = null
    var store: ConfigStore? = null
    var provider: ConfigProvider? = null
    var executor: Executor? = null

    constructor(view: AgreementView, interactor: AgreementPresenter, analytics: AnalyticsTracker) {
        this.view = view
        this.interactor = interactor
        this.analytics = analytics
    }

    constructor(store: ConfigStore, provider: ConfigProvider, executor: Executor) {
        this.store = store
        this.provider = provider
        this.executor = executor
    }

    fun logEvent(name: String) {
        analytics?.logEvent(name)
    }

    /** Agree (true) or dismiss (false): the consent is stored, then the main screen opens. */
    fun onConsentChosen(consent: Boolean) {
        logEvent(if (consent) "agreement_agreed" else "agreement_dismissed")
        view?.showProgress(true)
        interactor!!.saveConsent(consent) { view?.openMainScreen() }
    }

    fun saveConsent(consent: Boolean, done: () -> Unit) {
        val main = Handler(Looper.getMainLooper())
        executor!!.execute {
            provider!!.setDataCollectionEnabled(consent)
            main.post(done)
        }
    }
}
