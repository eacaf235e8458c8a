package listener

/** Hears that the shown help dialog is to close. */
interface UiCallback {
    fun onDismiss()
}
