/*
 * Exposes the telemetry ServerResponseStatus type under the app.status package.
 */
package app.status

typealias ServerResponseStatus = app.telemetry.ServerResponseStatus
