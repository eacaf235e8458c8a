package app.sdk

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SwitchCompat

/** Kind 3: tapping the data-contribution title toggles its switch. */
class ContributionClickListener(val kind: Int, val activity: Activity, val switch: SwitchCompat) : View.OnClickListener {
    override fun onClick(view: View?) = switch.toggle()
}
