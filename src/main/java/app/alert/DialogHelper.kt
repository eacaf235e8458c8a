package app.alert

import android.view.View
import android.widget.Button
import android.widget.TextView
import dialogs.DialogManager
import meteor.test.and.grade.internet.connection.speed.R

/** Builds the helper figure's message dialog (title, message, one button) and shows it through [manager]. */
class DialogHelper(val manager: DialogManager?) {
    private var buttonText: String? = null
    private var buttonListener: View.OnClickListener? = null

    fun setButton(text: String, listener: View.OnClickListener?) {
        buttonText = text
        buttonListener = listener
    }

    /** [type] names the message (0 app chooser help, 1 location permission); all are drawn alike. */
    fun show(type: Int, title: String, message: String) {
        val dialog = manager?.showOverlay(R.layout.monster_dialog) ?: return
        dialog.findViewById<TextView>(R.id.monsterDialogTitle).text = title
        dialog.findViewById<TextView>(R.id.monsterDialogMessage).text = message
        val button = dialog.findViewById<Button>(R.id.monsterDialogButton)
        button.text = buttonText
        button.setOnClickListener(buttonListener)
    }
}
