/*
 * Makes the job-id factory type usable under this package's name.
 */
package jobid

typealias JobIdFactory = app.jobs.JobIdFactory
