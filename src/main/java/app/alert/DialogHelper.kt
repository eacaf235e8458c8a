package app.alert

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import dialogs.DialogManager
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Builds the helper figure's message dialog (title, message or body view, a main button and an
 * optional second one) and shows it through [manager].
 */
class DialogHelper(val manager: DialogManager?) {
    private var buttonText: String? = null
    private var buttonListener: View.OnClickListener? = null
    private var secondaryText: String? = null
    private var secondaryListener: View.OnClickListener? = null

    fun setButton(text: String, listener: View.OnClickListener?) {
        buttonText = text
        buttonListener = listener
    }

    fun setPrimaryButton(text: String, listener: View.OnClickListener?) = setButton(text, listener)

    fun setPositiveButton(text: String, listener: View.OnClickListener?) = setButton(text, listener)

    fun setSecondaryButton(text: String, listener: View.OnClickListener?) {
        secondaryText = text
        secondaryListener = listener
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?) = setSecondaryButton(text, listener)

    /** [type] names the message (0 app chooser help, 1 location permission); all are drawn alike. */
    fun show(type: Int, title: String, message: String) {
        fill(title)?.findViewById<TextView>(R.id.monsterDialogMessage)?.text = message
    }

    /** Shows [body] under [title]; [message] is the body's own explanation text. */
    fun show(title: String, message: String, body: View) {
        val dialog = fill(title) ?: return
        dialog.findViewById<TextView>(R.id.monsterDialogMessage).text = message
        (body.parent as? FrameLayout)?.removeView(body)
        dialog.findViewById<FrameLayout>(R.id.monsterDialogBody).addView(body)
    }

    private fun fill(title: String): View? {
        val dialog = manager?.showOverlay(R.layout.monster_dialog) ?: return null
        dialog.findViewById<TextView>(R.id.monsterDialogTitle).text = title
        val button = dialog.findViewById<Button>(R.id.monsterDialogButton)
        button.text = buttonText
        button.setOnClickListener(buttonListener)
        val second = dialog.findViewById<Button>(R.id.monsterDialogSecondButton)
        // The second button is for this dialog only.
        if (secondaryText != null) {
            second.visibility = View.VISIBLE
            second.text = secondaryText
            second.setOnClickListener(secondaryListener)
        }
        secondaryText = null
        secondaryListener = null
        return dialog
    }
}
