/*
 * Turns connection changes reported through ConnectionObserver into a stabilised
 * CONNECTIVITY_CHANGE_UPDATED network event for the trigger system. Setting a listener registers
 * this object with the device connection repository, and clearing it removes the object from that
 * repository's listeners. Every connection callback goes to the network event stabiliser, which
 * gets this object as its own listener at construction.
 */
package app.trigger

import app.config.ConnectionDetails
import app.config3.TriggerListener
import app.connection.NetworkEvent
import app.connection.NetworkEventStabiliser
import app.connection.TriggerSource
import app.core2.DeviceConnectionRepository
import app.core2.NetworkStatus
import app.observer.ConnectionObserver

class ConnectionChangedTrigger(
        private val deviceConnectionRepository: DeviceConnectionRepository,
        networkStateRepository: NetworkStatus,
        private val networkEventStabiliser: NetworkEventStabiliser
) : ConnectionObserver, TriggerDataSource(), TriggerSource
{
    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.CONNECTION_CHANGED_TRIGGER

    override fun getTriggerTypes(): List<TriggerType> = listOf( TriggerType.CONNECTION_CHANGED )

    override var listener: TriggerListener? = null
        set(value) {
            field = value
            with(deviceConnectionRepository)
            {
                if (value == null)
                {
                    // Removal holds the lock of the listener collection itself while that
                    // collection changes.
                    synchronized(listeners)
                    {
                        listeners.remove(this@ConnectionChangedTrigger)
                    }
                }
                else
                {
                    register(this@ConnectionChangedTrigger)
                }
            }
        }

    init
    {
        // Set in init so that the stabiliser reports back to this object from the moment it is
        // built.
        networkEventStabiliser.listener = this;
    }

    override fun onConnectionChanged(connection: ConnectionDetails)
    {
        connection.toString()

        networkEventStabiliser.submit (
                NetworkEvent.CONNECTIVITY_CHANGE_UPDATED)

    }

}
