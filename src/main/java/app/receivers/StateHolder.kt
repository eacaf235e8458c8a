package app.receivers

/** AppBroadcastReceiver's kind-0 target. */
interface StateOwner

/** A state owner whose controller is refreshed on each broadcast (kind 0). */
interface StateHolder : StateOwner {
    val mode: Int
    val controller: Controller

    interface Controller {
        fun refresh(force: Boolean, notify: Boolean)
    }
}
