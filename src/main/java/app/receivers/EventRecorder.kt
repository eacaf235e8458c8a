/*
 * Makes the database statement EventRecorder available under the app.receivers package name.
 */
package app.receivers

typealias EventRecorder = app.database.statement.EventRecorder
