package features

object FeatureDefaults {
    /** No optional SDK features are on by default. */
    @JvmField
    val DEFAULT_FEATURES: List<String> = emptyList()
}
