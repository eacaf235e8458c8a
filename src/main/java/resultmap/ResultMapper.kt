package resultmap

/** A job result's field map: the job-result mapper's role. */
typealias ResultMapper = mappers.JobResultDataMapper
