package app.config3

/** A scheduled task, as the code that filters, reports or triggers on it sees it. */
interface ResultReporter {
    val name: String
}
