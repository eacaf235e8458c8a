package app.receivers

import android.view.Window
import android.widget.PopupWindow

/** A toolbar action bar's parts that its menu-presenter callback (OverflowMenuController) reaches. */
class ToolbarHolder(val windowCallback: Window.Callback, val decorToolbar: DecorToolbar)

class DecorToolbar(val toolbar: ToolbarMenu)

/** A toolbar: its action-menu view, if any. */
class ToolbarMenu(@JvmField var actionMenuView: ActionMenu?)

/** An action-menu view: its presenter, if any. */
class ActionMenu(@JvmField var presenter: OverflowPresenter?)

/** The overflow menu and its open sub-menu popup. */
open class OverflowPresenter(var subMenuPopup: SubMenuPopup?) {
    open fun hideOverflowMenu(): Boolean = false
}

class SubMenuPopup(val popup: PopupWindow) {
    fun isShowing(): Boolean = popup.isShowing
}
