package screens

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back that comes through the back dispatcher rather than as a key (onKeyDown) leaves the
        // app chooser as Up does.
        if (this is AppChooserView) {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleUpNavigation()
                }
            })
        }
    }

    override fun onSupportNavigateUp(): Boolean =
        (this as? AppChooserView)?.handleUpNavigation() ?: super.onSupportNavigateUp()
}
