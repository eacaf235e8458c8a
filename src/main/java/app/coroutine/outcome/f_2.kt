package app.coroutine.outcome

/** The OutcomeReceiver MeasurementManager takes (errors are Exceptions) over a continuation. */
typealias f_2<T> = ContinuationOutcomeReceiver<T, Exception>
