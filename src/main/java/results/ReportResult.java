package results;

/** The outcome of a crash-report send. */
public class ReportResult {
}
