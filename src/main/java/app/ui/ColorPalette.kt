/*
 * Maps performance levels to colour ints from the app resources. Each colour is read through the
 * application context on every access and is not cached.
 */
package app.ui

import androidx.core.content.ContextCompat
import app.rating.PerformanceLevel
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R

/** The colours of the performance levels (res/values/colors_speedtest.xml). */
object ColorPalette {
    /**
     * Relies on Application.instance, so the application must exist before any colour is read.
     */
    private fun color(id: Int): Int = ContextCompat.getColor(Application.instance.applicationContext, id)

    val colorPoor: Int get() = color(R.color.performance_poor)

    val colorRocketText: Int get() = color(R.color.performance_rocket)

    /**
     * Returns the same value as colorRocketText.
     */
    fun getColorRocket(): Int = colorRocketText

    /**
     * The when covers every PerformanceLevel, so a new level must be added here or this will not
     * compile.
     */
    fun getColorForPerformance(level: PerformanceLevel): Int = when (level) {
        PerformanceLevel.POOR -> colorPoor
        PerformanceLevel.AVERAGE -> color(R.color.performance_average)
        PerformanceLevel.GOOD -> color(R.color.performance_good)
        PerformanceLevel.GREAT -> color(R.color.performance_great)
        PerformanceLevel.ROCKET -> colorRocketText
    }
}
