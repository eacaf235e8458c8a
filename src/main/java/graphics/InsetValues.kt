package graphics

/** Four inset sizes (the Insets role); [EMPTY] is no inset. */
data class InsetValues(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    companion object {
        @JvmField val EMPTY = InsetValues(0, 0, 0, 0)
    }
}
