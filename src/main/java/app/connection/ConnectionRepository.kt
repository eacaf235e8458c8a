/*
 * Lets code in this package use the network-state connection repository under this name.
 */
package app.connection

typealias ConnectionRepository = app.network.state.ConnectionRepository
