package meteor.test.and.grade.internet.connection.speed.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import rating.PerformanceLevel

/** A round label that shows a performance level. */
class CircularTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var performance: PerformanceLevel? = null
        private set
    private var filled = false

    fun setPerformance(level: PerformanceLevel?) {
        performance = level
        text = level?.name ?: ""
    }

    fun setStyle(filled: Boolean) {
        this.filled = filled
    }
}
