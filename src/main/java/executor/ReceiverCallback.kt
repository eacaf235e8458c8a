package executor

import java.util.concurrent.Executor

/** Executor that runs a callback on the thread that delivers it (kind only tells the caller apart). */
class ReceiverCallback(private val kind: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}
