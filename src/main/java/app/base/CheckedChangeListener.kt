/*
 * Writes the data-collection switch's checked state to the settings screen's config store each
 * time it changes.
 */
package app.base

import android.app.Activity
import android.widget.CompoundButton
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity

/** Kind 0: the data-collection switch stores the consent. */
class CheckedChangeListener(val activity: Activity, val kind: Int) : CompoundButton.OnCheckedChangeListener {
    /**
     * The activity must be a SettingsDataCollectionActivity, or the cast throws
     * ClassCastException.
     */
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        (activity as SettingsDataCollectionActivity).configStore.setDataCollectionEnabled(checked)
    }
}
