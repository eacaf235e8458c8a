/*
 * Shows the data collection settings screen. The layout is set, two intent extras are read, the
 * toolbar is installed as the action bar, and the switch and the contribution title get listeners.
 * The switch starts from the EXTRAS_GDPR_STATE extra rather than from configStore. The
 * contribution title's listener receives both the activity and the switch.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.base.CheckedChangeListener
import app.base.NavigationClickListener
import screens.ToolbarActivity
import app.sdk.ContributionClickListener
import app.store.ConfigStore
import io.sentry.DiContainer
import meteor.test.and.grade.internet.connection.speed.R

open class SettingsDataCollectionActivity : ToolbarActivity() {

    @JvmField
    var fromGdprAgreement: Boolean = false
    /**
     * Resolved from DiContainer when the activity object is constructed, before onCreate runs.
     */
    @JvmField
    val configStore: ConfigStore = DiContainer.get(ConfigStore::class.java, null, null) as ConfigStore

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_data_collection)

        // Both extras default to false when the intent lacks them.
        fromGdprAgreement = intent.getBooleanExtra("EXTRAS_FROM_GDPR_AGREEMENT", false)
        val gdprAllowed = intent.getBooleanExtra("EXTRAS_GDPR_STATE", false)

        val toolbar = findViewById<Toolbar>(R.id.toolbarDataCollectionSettingsActivity)
        toolbar.title = getString(R.string.data_collection_programme)
        setSupportActionBar(toolbar)
        // A NullPointerException from enabling home-as-up is reported through DiContainer and
        // swallowed, so the rest of onCreate still runs.
        try {
            getCompatActionBar().setHomeAsUpShown(true)
        } catch (ex: NullPointerException) {
            DiContainer.reportError(ex, "SettingsDataCollectionA")
        }
        getCompatActionBar().showHome()

        toolbar.setNavigationOnClickListener(NavigationClickListener(this, 0))

        val dataCollectionSwitch: SwitchCompat = findViewById(R.id.swDataCollection)
        dataCollectionSwitch.isChecked = gdprAllowed
        dataCollectionSwitch.setOnCheckedChangeListener(CheckedChangeListener(this, 0))

        val dataContributionTextView: TextView = findViewById(R.id.tvDataContributionTitle)
        dataContributionTextView.isClickable = true
        dataContributionTextView.setOnClickListener(ContributionClickListener(3, this, dataCollectionSwitch))
    }
}
