package endicons

import android.view.View
import android.widget.AutoCompleteTextView

/**
 * The dropdown arrow of an exposed-dropdown field: checked (turned up) while the popup shows;
 * popupDirty records that the popup was showing when last checked.
 */
class DropdownIconDelegate(val textView: AutoCompleteTextView, private val icon: View) {
    var popupDirty = false

    fun setIconChecked(checked: Boolean) {
        icon.isActivated = checked
        icon.animate().rotation(if (checked) 180f else 0f).setDuration(150L)
    }
}
