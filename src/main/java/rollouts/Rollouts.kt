package rollouts

/** One rollout of the remote config: which variant, the affected key and its value. */
data class RolloutEntry(
    val rolloutId: String,
    val variantId: String,
    val parameterKey: String,
    val parameterValue: String,
    val templateVersion: Long
) {
    companion object {
        @JvmStatic val typeId: Int = 1
    }
}

class RolloutEntryBuilder {
    var rolloutId: String? = null
    var variantId: String? = null
    var parameterKey: String? = null
    var parameterValue: String? = null
    var templateVersion: Long = 0
    /** Bit 1: templateVersion set. */
    var setFlags: Int = 0

    fun build(): RolloutEntry = RolloutEntry(rolloutId!!, variantId!!, parameterKey!!, parameterValue!!, templateVersion)
}

class RolloutsSnapshot(val rollouts: Set<*>)
