package app.common

import android.view.View

/**
 * Untyped binding of a layout: its root and up to ten bound parts in the order the binder passes
 * them. The named getters are the parts under the names other code reads.
 */
class LayoutBinding(
    val root: View,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?,
    val eighth: Any?,
    val ninth: Any?,
    val tenth: Any?
) {
    // fragment_coverage
    val connectivityCard get() = first
    val welcomeLayout get() = second
    val locateMeButton get() = fifth
    val locationPermissionMapImage get() = sixth
    val locationSearchButton get() = seventh
    val searchCardView get() = eighth
    val componentLayout get() = ninth
    val cardBinding get() = ninth

    // coverage_map_network_filter_dialog
    val checkBox3g get() = first
    val checkBox4g get() = second
    val checkBox5g get() = third
}
