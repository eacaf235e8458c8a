/*
 * Lets package app.location name app.core2.LocationRepository without an import.
 */
package app.location

typealias LocationRepository = app.core2.LocationRepository
