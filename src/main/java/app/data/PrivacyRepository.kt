package app.data

/** Handed to each task (JobDependencies.buildTask). */
open class PrivacyRepository
