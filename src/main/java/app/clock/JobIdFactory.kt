/*
 * Makes app.jobs.JobIdFactory usable from this package under the same name.
 */
package app.clock

typealias JobIdFactory = app.jobs.JobIdFactory
