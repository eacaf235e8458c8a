/*
 * Lets app.events code use the statement package's EventRecorder by this name.
 */
package app.events

typealias EventRecorder = app.database.statement.EventRecorder
