/*
 * Gives the core2 LocationRepository a name in this package.
 */
package app.network.state

typealias LocationRepository = app.core2.LocationRepository
