package app.config

/** Trigger names of a group, with the delay applied before they are evaluated. */
data class TriggerConfig(
    val delayInMs: Long,
    val group: String,
    val triggers: List<String>
)
