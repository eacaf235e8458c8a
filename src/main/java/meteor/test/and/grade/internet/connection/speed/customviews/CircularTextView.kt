package meteor.test.and.grade.internet.connection.speed.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.rating.PerformanceLevel
import app.ui.ColorPalette

/** A label under a result circle naming the figure's performance level, in that level's colour. */
class CircularTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var performance = PerformanceLevel.POOR
        private set

    fun setPerformance(level: PerformanceLevel) {
        performance = level
        text = level.name.lowercase().replaceFirstChar { it.uppercase() }
        setTextColor(ColorPalette.getColorForPerformance(level))
    }

    /** Whether the label is drawn filled (the app-performance list's form). */
    var filled = false
        private set

    fun setStyle(filled: Boolean) {
        this.filled = filled
    }
}
