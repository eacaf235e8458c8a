package views

import graphics.InsetValues

/** Window insets as the insets listeners get them (the WindowInsetsCompat role). */
class WindowInsetsWrapper(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) {
    fun left(): Int = left
    fun top(): Int = top
    fun right(): Int = right
    fun bottom(): Int = bottom

    val impl = Impl()

    inner class Impl {
        fun systemInsets(): InsetValues = InsetValues(left, top, right, bottom)

        /** The same insets with the system insets used up. */
        fun consumeSystemInsets(): WindowInsetsWrapper = WindowInsetsWrapper(0, 0, 0, 0)
    }
}
