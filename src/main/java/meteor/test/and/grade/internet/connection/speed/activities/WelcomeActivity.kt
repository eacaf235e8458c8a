/*
 * Runs the welcome screen. On a branded device it installs branding before setting the layout;
 * otherwise it hides the branding group. It builds a ConnectivityMonitor from three DiContainer
 * services and wraps it in a WelcomePresenter with AnalyticsTracker. It then starts a remote
 * config fetch whose result goes to a CityListFilter holding the presenter. The button and
 * progress bar are looked up only in onResume.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.location.request.CityListFilter
import app.receivers.ClickHandler
import remoteconfig.RemoteConfigRepository
import app.provider.ConfigProvider
import io.sentry.DiContainer
import app.branding.BrandingInitializer
import meteor.test.and.grade.internet.connection.speed.R
import screens.ToolbarActivity
import app.presenter.WelcomePresenter
import app.view.WelcomeView
import app.device.DeviceSdk
import app.store.ConfigStore
import app.core.ConnectivityMonitor
import app.analytics.AnalyticsTracker

open class WelcomeActivity : ToolbarActivity(), WelcomeView {
    /**
     * Assigned in onCreate before the config fetch starts, so the CityListFilter always receives
     * an initialized presenter.
     */
    lateinit var presenter: WelcomePresenter
    lateinit var letsGoButton: Button
    lateinit var loadingProgress: ProgressBar

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deviceSdk = DiContainer.get(DeviceSdk::class.java, null, null) as DeviceSdk
        // Branding is installed before setContentView, so it is already in place when the layout
        // inflates.
        if (deviceSdk.isBranded()) {
            BrandingInitializer(this).impl.install()
        }

        setContentView(R.layout.activity_welcome)
        if (!deviceSdk.isBranded()) {
            findViewById<View>(R.id.brandingGroup).visibility = View.GONE
        }
        val preferences = DiContainer.get(ConfigStore::class.java, null, null) as ConfigStore
        val configProvider = DiContainer.get(ConfigProvider::class.java, null, null) as ConfigProvider
        val remoteConfig = DiContainer.get(RemoteConfigRepository::class.java, null, null) as RemoteConfigRepository
        val monitor = ConnectivityMonitor(this, preferences, configProvider, remoteConfig)
        presenter = WelcomePresenter(this, monitor, AnalyticsTracker)
        // The fetch is started through monitor.observers, which is cast to RemoteConfigRepository.
        val cityListFilter = CityListFilter(presenter, 3)
        (monitor.observers as RemoteConfigRepository).fetchConfig(cityListFilter)
    }

    final override fun onResume() {
        super.onResume()
        // Looked up again on every resume; reading these lateinit fields before the first onResume
        // throws UninitializedPropertyAccessException.
        loadingProgress = findViewById(R.id.loadingConfigProgress)
        letsGoButton = findViewById(R.id.btLetsGo)
        letsGoButton.setOnClickListener(ClickHandler(this, 14))
    }
}
