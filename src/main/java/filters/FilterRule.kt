package filters

/**
 * A rule on one measured value: the value at path ("subjob.field") compared with value by operator
 * (also the assistant's recipe.RecipeRule).
 */
data class FilterRule(val value: Any?, val path: String, val operator: String)
