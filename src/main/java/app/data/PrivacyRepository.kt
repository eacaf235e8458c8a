package app.data

/** Handed to each task (e1_2.b). */
open class PrivacyRepository
