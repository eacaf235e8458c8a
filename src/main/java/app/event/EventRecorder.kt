/*
 * Makes the statement package's EventRecorder importable as app.event.EventRecorder.
 */
package app.event

typealias EventRecorder = app.database.statement.EventRecorder
