package actions

import android.app.Activity
import android.content.Intent
import app.config3.JsonTreeBuilder
import app.store.ConfigStore
import listener.UiListener

/**
 * Actions of a screen picked by [kind]; 6 opens the app's own `internal:<activity class>` links,
 * 7 is the app chooser's helper-figure callback (its help dialog).
 */
class ActivityAction(val activity: Activity, val kind: Int) : UiListener {

    override fun onMonsterClick() {
        if (kind == 7) JsonTreeBuilder(activity, 7).onMonsterClick()
    }

    /** Handles a tapped link; false leaves it to the default (browser) handling. */
    fun onLinkClicked(url: String): Boolean {
        if (kind != 6 || !url.startsWith(INTERNAL)) return false
        val intent = Intent().setClassName(activity, url.removePrefix(INTERNAL))
            .putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true)
            .putExtra("EXTRAS_GDPR_STATE", ConfigStore.getInstance().isDataCollectionEnabled())
        activity.startActivity(intent)
        return true
    }

    companion object {
        const val INTERNAL = "internal:"
    }
}
