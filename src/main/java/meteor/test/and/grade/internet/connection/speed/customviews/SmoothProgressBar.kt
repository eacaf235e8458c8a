/*
 * Tints the horizontal progress bar's drawables: setColor at once, updateColor by animating the
 * tint from the stored colour to the target. color always holds the latest target.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar

/** The test's progress bar, tinted in the colour of the last figure's level; colour changes are animated. */
class SmoothProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    var color = 0
        private set
    private var colorChangeDuration = 300

    fun setColor(color: Int) {
        this.color = color
        tint(color)
    }

    fun setColorChangeAnimationDuration(millis: Int) {
        colorChangeDuration = millis
    }

    fun updateColor(target: Int) {
        ValueAnimator.ofObject(ArgbEvaluator(), color, target).apply {
            duration = colorChangeDuration.toLong()
            // Frames only tint; the field already holds the target.
            addUpdateListener { tint(it.animatedValue as Int) }
            start()
        }
        // A following updateColor starts from this target, not from the colour shown mid-fade.
        color = target
    }

    private fun tint(color: Int) {
        // SRC_ATOP keeps the drawables' shape and paints it in the colour; missing drawables are
        // skipped.
        progressDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
