package app.speedtest

import android.content.Intent
import app.store.ConfigStore
import listener.UiListener
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity

/** Opens the app chooser for the app-performance test (the "apps" hint and the result cards); its result comes back to onActivityResult. */
class AppsSelectedListener(val fragment: SpeedTestFragment) : UiListener {
    override fun onMonsterClick() {
        ConfigStore.getInstance().setShown("pref_monster_dialog_apps")
        fragment.dialogManager?.dismiss()
        fragment.startActivityForResult(Intent(fragment.requireContext(), AppChooserActivity::class.java), 1)
    }
}
