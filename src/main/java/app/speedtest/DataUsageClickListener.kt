package app.speedtest

import android.view.View
import android.widget.CheckBox
import app.store.ConfigStore

/** The data-usage warning's buttons: 0 runs the test anyway, 1 does not; both keep "don't show again". */
class DataUsageClickListener(val fragment: SpeedTestFragment, val dontShowAgain: CheckBox, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (dontShowAgain.isChecked) ConfigStore.getInstance().setShown("pref_monster_dialog_data_usage")
        fragment.dialogManager?.dismiss()
        if (kind == 0) fragment.onStartTestClicked()
    }
}
