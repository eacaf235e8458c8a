/*
 * Pairs a page title with its position and copies that position into initialPosition when the page
 * is constructed.
 */
package app.screen

data class ScreenPage(
    val title: String,
    val position: Int
) {
    val initialPosition = position
}
