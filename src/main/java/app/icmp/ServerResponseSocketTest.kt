/*
 * Lets package app.icmp name app.telemetry.ServerResponseSocketTest without an import.
 */
package app.icmp

typealias ServerResponseSocketTest = app.telemetry.ServerResponseSocketTest
