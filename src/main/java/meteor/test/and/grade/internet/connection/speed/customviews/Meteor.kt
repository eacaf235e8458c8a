/*
 * Draws a rounded streak whose length depends on value and the view's height, shaded from color to
 * gradientColor. updateColor fades both colours together to one target, so the streak ends up one
 * colour. startAnimation runs an endless pulse of the horizontal scale, and stopAnimation cancels
 * it and restores full width.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/** The meteor that flies during a test stage: a streak fading from its colour to its gradient colour, pulsing while animated. */
class Meteor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = Color.GRAY
    private var gradientColor = Color.TRANSPARENT
    private var value = 1
    private var colorAnimationTime = 300
    private var pulse: ValueAnimator? = null

    /**
     * True only while a pulse exists and is still running.
     */
    val isAnimating: Boolean get() = pulse?.isRunning == true

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun setGradientColor(color: Int) {
        gradientColor = color
        invalidate()
    }

    /** The streak's length in units of its height. */
    fun setValue(value: Int) {
        this.value = value
        invalidate()
    }

    fun setColorAnimationTime(millis: Int) {
        colorAnimationTime = millis
    }

    fun updateColor(target: Int) {
        ValueAnimator.ofObject(ArgbEvaluator(), color, target).apply {
            duration = colorAnimationTime.toLong()
            // Both colours take each interpolated value, so the streak stays a single colour
            // during the fade.
            addUpdateListener { color = it.animatedValue as Int; gradientColor = color; invalidate() }
            start()
        }
        color = target
        gradientColor = target
    }

    fun startAnimation() {
        // Without this check a second start would leave two pulses fighting over scaleX.
        if (isAnimating) return
        pulse = ValueAnimator.ofFloat(0.6f, 1f).apply {
            duration = 600
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            // scaleX swings between 0.6 and 1 and back, 600 ms each way, until stopAnimation.
            addUpdateListener { scaleX = it.animatedValue as Float }
            start()
        }
    }

    fun stopAnimation() {
        pulse?.cancel()
        pulse = null
        // Puts the width back, since a cancelled pulse leaves the last scale it set.
        scaleX = 1f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, height 10 and value 5 give 50; with value 20 the length stops at a width of
        // 100.
        val length = minOf(width.toFloat(), height.toFloat() * value)
        paint.shader = LinearGradient(0f, 0f, length, 0f, color, gradientColor, Shader.TileMode.CLAMP)
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(0f, 0f, length, height.toFloat(), height / 2f, height / 2f, paint)
    }
}
