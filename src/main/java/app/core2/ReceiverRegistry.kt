/*
 * Keeps at most one broadcast receiver per receiver type, locking on the map for every read and
 * write; registering a type again replaces the earlier receiver, and lookups return null for
 * unknown types.
 */
package app.core2

import android.content.BroadcastReceiver
import app.receiver.ReceiverType

class ReceiverRegistry {
    val receivers = HashMap<ReceiverType, BroadcastReceiver>()

    fun registerReceiver(receiverType: ReceiverType, broadcastReceiver: BroadcastReceiver) {
        synchronized(receivers) {
            receivers[receiverType] = broadcastReceiver
        }
    }

    fun getReceiver(receiverType: ReceiverType): BroadcastReceiver? {
        synchronized(receivers) {
            return receivers[receiverType]
        }
    }

    fun unregisterReceiver(receiverType: ReceiverType) {
        synchronized(receivers) {
            receivers.remove(receiverType)
        }
    }
}
