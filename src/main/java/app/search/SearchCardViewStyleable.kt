package app.search

import meteor.test.and.grade.internet.connection.speed.R

/** SearchCardView's styleable: 0 hint text, 1 text colour, 2 hint colour. */
object SearchCardViewStyleable {
    @JvmField
    val SearchView: IntArray = R.styleable.SearchCardView
}
