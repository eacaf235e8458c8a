package transientbar

/** A transient bar (snackbar role) told why it was dismissed. */
open class TransientBar {
    var dismissEvent: Int = -1
        private set

    open fun dispatchDismiss(event: Int) {
        dismissEvent = event
    }
}
