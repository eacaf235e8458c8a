/*
 * Lets code in this package use the network-state connection repository under this name.
 */
package app.connectivity

typealias ConnectionRepository = app.network.state.ConnectionRepository
