/*
 * Handles messages in one of three roles fixed by its constructor: dialog button and dismiss
 * events on the creating thread's looper, media codec input queuing on a supplied looper, and
 * session updates on the main looper. kind picks the branch in handleMessage, and target holds the
 * matching dialog reference, codec wrapper or coroutine context. Codec errors are not thrown back
 * to the sender; they are parked in the wrapper's pendingException, where the first one stored is
 * kept.
 */
package app.receivers

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import codec.BufferInfo
import codec.CodecWrapper
import app.common.CoroutineLauncher
import coroutines.CoroutineScopes
import errors.SharedHelpers
import logging.LogWriter
import sessions.SessionUpdateAction
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

class MultiHandler : Handler {
    val kind: Int
    val target: Any

    constructor(backgroundDispatcher: CoroutineContext) : super(Looper.getMainLooper()) {
        this.kind = 3
        this.target = backgroundDispatcher
    }

    constructor(
        codecWrapper: CodecWrapper,
        looper: Looper
    ) : super(looper) {
        kind = 2
        target = codecWrapper
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's looper, and the dialog is
     * held weakly so this handler does not keep it alive.
     */
    constructor(dialog: DialogInterface) : super() {
        kind = 0
        target = WeakReference(dialog)
    }

    override fun handleMessage(message: Message) {
        when (kind) {
            0 -> {
                val what = message.what
                // Button codes pass the weakly held dialog, which can be null once collected, to
                // the OnClickListener carried in obj; what 1 instead dismisses the dialog carried
                // in obj.
                if (what == DialogInterface.BUTTON_POSITIVE || what == DialogInterface.BUTTON_NEUTRAL || what == DialogInterface.BUTTON_NEGATIVE) {
                    (message.obj as DialogInterface.OnClickListener).onClick((target as WeakReference<*>).get() as DialogInterface?, message.what)
                    return
                }
                if (what == 1) {
                    (message.obj as DialogInterface).dismiss()
                    return
                }
            }
            1 -> {
                val what = message.what
                if (what == 1) {
                    SharedHelpers.check(target)
                    throw NullPointerException()
                }
                if (what == 2) {
                    SharedHelpers.check(target)
                    throw NullPointerException()
                }
                if (what != 3) {
                    throw RuntimeException("Unknown message $message")
                }
                SharedHelpers.check(target)
                throw NullPointerException()
            }
            2 -> {
                val codecWrapper = target as CodecWrapper
                var bufferInfo: BufferInfo? = null
                when (message.what) {
                    0 -> {
                        val params = message.obj as BufferInfo
                        bufferInfo = params
                        try {
                            codecWrapper.codec.queueInputBuffer(
                                params.index,
                                params.offset,
                                params.size,
                                params.presentationTimeUs,
                                params.flags
                            )
                        } catch (e: RuntimeException) {
                            val pendingException = codecWrapper.pendingException
                            // Keeps only the first pending exception
                            while (!pendingException.compareAndSet(null, e) && pendingException.get() == null) {
                            }
                        }
                    }
                    1 -> {
                        val params = message.obj as BufferInfo
                        bufferInfo = params
                        try {
                            // The secure queue call runs under a lock shared by every wrapper, so
                            // secure submissions from different codecs never overlap.
                            synchronized(CodecWrapper.secureLock) {
                                codecWrapper.codec.queueSecureInputBuffer(
                                    params.index,
                                    params.offset,
                                    params.cryptoInfo,
                                    params.presentationTimeUs,
                                    params.flags
                                )
                            }
                        } catch (e: RuntimeException) {
                            val pendingException = codecWrapper.pendingException
                            while (!pendingException.compareAndSet(null, e) && pendingException.get() == null) {
                            }
                        }
                    }
                    2 -> {
                        // This message carries no buffer, so nothing is recycled after opening the
                        // drained gate.
                        codecWrapper.drained.open()
                    }
                    else -> {
                        val pendingException = codecWrapper.pendingException
                        // Any other code is recorded as an IllegalStateException whose message is
                        // that code; for example what 7 gives the message "7".
                        val error = IllegalStateException(message.what.toString())
                        while (!pendingException.compareAndSet(null, error) && pendingException.get() == null) {
                        }
                    }
                }
                // Only the two queue messages set bufferInfo, and their params go back to the pool
                // after the attempt whether or not queuing threw.
                if (bufferInfo != null) {
                    CodecWrapper.recycle(bufferInfo)
                    return
                }
            }
            else -> {
                if (message.what == 3) {
                    val data = message.data
                    // A missing bundle or extra becomes an empty string, so the update is still
                    // launched.
                    val update = data?.getString("SessionUpdateExtra") ?: ""
                    CoroutineLauncher.launch(CoroutineScopes.scopeOf(target as CoroutineContext), SessionUpdateAction(update, null))
                } else {
                    LogWriter.warn(
                        "SessionLifecycleClient",
                        "Received unexpected event from the SessionLifecycleService: $message"
                    )
                    super.handleMessage(message)
                }
            }
        }
    }
}
