/*
 * Supplies the Bundle saved for an activity or for a savedstate registry. The registry form
 * registers itself under the Restarter key when constructed and saves its set of class names, in
 * insertion order, as classes_to_restore. The activity form saves an empty bundle.
 */
package app.receivers

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistry.SavedStateProvider

class RestorableStateProvider : SavedStateProvider {
    val kind: Int
    val target: Any

    constructor(registry: SavedStateRegistry) {
        kind = 1
        target = LinkedHashSet<String>()
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this)
    }

    constructor(activity: BaseActivity) {
        kind = 0
        target = activity
    }

    override fun saveState(): Bundle {
        when (kind) {
            0 -> {
                val bundle = Bundle()
                (target as BaseActivity).delegate
                return bundle
            }
            else -> {
                val bundle = Bundle()
                bundle.putStringArrayList(
                    "classes_to_restore", ArrayList(target as Set<String>)
                )
                return bundle
            }
        }
    }
}
