package app.net

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/** The thread-context elements captured for [context], room for [count] of them. */
class ThreadState(@JvmField val context: CoroutineContext, count: Int) {
    @JvmField
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(count)
}
