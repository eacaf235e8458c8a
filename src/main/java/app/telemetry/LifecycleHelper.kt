package app.telemetry

import android.os.Bundle
import java.util.LinkedList

/** Told when a deferred lifecycle delegate has been created. */
interface DelegateCreatedListener {
    fun onDelegateCreated(delegate: LifecycleDelegate)
}

/** The real object a deferred lifecycle helper forwards to once it exists. */
open class LifecycleDelegate

/** An operation queued until the delegate exists. */
fun interface PendingOperation {
    fun run()
}

/** Defers lifecycle calls until its delegate is created (then DispatchHelper.onDelegateCreated runs the queue). */
open class LifecycleHelper {
    private var delegate: LifecycleDelegate? = null
    private val pending = LinkedList<PendingOperation>()
    private var savedState: Bundle? = null

    companion object {
        @JvmStatic
        fun setDelegate(helper: LifecycleHelper, delegate: LifecycleDelegate) {
            helper.delegate = delegate
        }

        @JvmStatic
        fun pendingOperations(helper: LifecycleHelper): LinkedList<PendingOperation> = helper.pending

        @JvmStatic
        fun delegate(helper: LifecycleHelper): LifecycleDelegate? = helper.delegate

        @JvmStatic
        fun setSavedState(helper: LifecycleHelper, state: Bundle?) {
            helper.savedState = state
        }
    }
}
