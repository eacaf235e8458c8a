/*
 * Lets package app.icmp name app.telemetry.ServerResponseStatus without an import.
 */
package app.icmp

typealias ServerResponseStatus = app.telemetry.ServerResponseStatus
