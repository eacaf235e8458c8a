package codec

import android.media.MediaCodec
import android.os.ConditionVariable
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicReference

/**
 * A MediaCodec whose input buffers are queued on a handler thread (MultiHandler kind 2): the first
 * queueing error waits in [pendingException]; [drained] opens once the queue is drained.
 */
class CodecWrapper(@JvmField val codec: MediaCodec) {
    @JvmField
    val pendingException = AtomicReference<RuntimeException?>()

    @JvmField
    val drained = ConditionVariable()

    companion object {
        @JvmField
        val paramsPool = ArrayDeque<BufferInfo>()

        @JvmField
        val secureLock = Any()

        /** Gives the parameters back to the pool for the next queued buffer. */
        @JvmStatic
        fun recycle(params: BufferInfo) {
            synchronized(paramsPool) { paramsPool.add(params) }
        }
    }
}
