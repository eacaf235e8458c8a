package screens

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.receivers.ActionBarCompat
import chooser.AppChooserView

/** Base of the app's screens: a toolbar set as the action bar, reached through [getCompatActionBar]. */
open class ToolbarActivity : AppCompatActivity() {

    fun setToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }

    fun getCompatActionBar(): ActionBarCompat = ActionBarCompat(supportActionBar!!)

    override fun onSupportNavigateUp(): Boolean =
        (this as? AppChooserView)?.handleUpNavigation() ?: super.onSupportNavigateUp()
}
