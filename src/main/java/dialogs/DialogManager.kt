package dialogs

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import listener.UiListener
import meteor.test.and.grade.internet.connection.speed.R

/**
 * The helper figure ("monster") of a screen and the message dialog it shows, both drawn over the
 * view group given to [attach]. A tap on the figure goes to the current callback.
 */
class DialogManager {
    @JvmField
    var host: Activity? = null

    /** The dialog being shown, or null. */
    @JvmField
    var overlay: View? = null

    private var container: ViewGroup? = null
    private var callback: UiListener? = null

    /** The helper figure, once attached. */
    var figure: View? = null
        private set

    fun attach(container: ViewGroup) {
        this.container = container
        val figure = LayoutInflater.from(container.context).inflate(R.layout.monster_figure, container, false)
        this.figure = figure
        figure.setOnClickListener { callback?.onMonsterClick() }
        container.addView(figure)
    }

    fun setCallback(callback: UiListener?) {
        this.callback = callback
    }

    fun showMonster() {
        figure?.visibility = View.VISIBLE
        figure?.alpha = 1f
    }

    /** Shows the figure resting (dimmed) after a test. */
    fun showIdleMonster() {
        figure?.visibility = View.VISIBLE
        figure?.alpha = 0.6f
    }

    fun hideMonster() {
        dismiss(false)
        figure?.visibility = View.GONE
    }

    /** Shows the figure with [listener]'s message now; a tap on the figure shows it again. */
    fun showMonsterMessage(listener: UiListener) {
        setCallback(listener)
        showMonster()
        listener.onMonsterClick()
    }

    /** Shows the dialog [layout] in place of the one shown before; null while no screen hosts it. */
    fun showOverlay(layout: Int): View? {
        val container = container ?: return null
        if (host == null) return null
        dismiss(false)
        val dialog = LayoutInflater.from(container.context).inflate(layout, container, false)
        container.addView(dialog)
        overlay = dialog
        return dialog
    }

    @JvmOverloads
    fun dismiss(animate: Boolean = false) {
        val dialog = overlay ?: return
        overlay = null
        if (animate) {
            dialog.animate().alpha(0f).setDuration(200).withEndAction { container?.removeView(dialog) }.start()
        } else {
            container?.removeView(dialog)
        }
    }
}
