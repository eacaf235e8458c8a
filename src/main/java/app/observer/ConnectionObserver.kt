/*
 * Has a single callback that receives the details of a changed connection.
 */
package app.observer

import app.config.ConnectionDetails

interface ConnectionObserver {
    fun onConnectionChanged(connection: ConnectionDetails)
}
