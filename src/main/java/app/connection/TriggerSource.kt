package app.connection

/** A data source the stabiliser refreshes once connectivity has settled. */
interface TriggerSource {
    fun refresh()
}
