package app.coroutine.outcome

/** The OutcomeReceiver MeasurementManager takes (errors are Exceptions) over a continuation. */
typealias ExceptionOutcomeReceiver<T> = ContinuationOutcomeReceiver<T, Exception>
