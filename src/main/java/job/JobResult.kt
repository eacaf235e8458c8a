package job

/** The result a job leaves in its context (JsonTreeBuilder.jobResult). */
open class JobResult
