/*
 * Lets app.job code use app.jobs.JobIdFactory, whose ids share one counter.
 */
package app.job

typealias JobIdFactory = app.jobs.JobIdFactory
