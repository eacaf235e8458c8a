// Stand-in for the Play services Tasks API's default (main-thread) executor.
package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ExecutorHolder {
    @JvmField
    val DEFAULT: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
