/*
 * Draws a result ring whose arc covers value / maxValue of a full turn, with valueText in the
 * middle and label under it, both scaled down to fit. Setters store a figure and invalidate, so
 * onDraw reads the latest state on the next frame. The ring colour changes at once through
 * setColor or over time through updateColor and animateColor, which share one animator; setColor
 * cancels it so a running animation can't overwrite the new colour.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A result circle: a ring filled to value / maxValue (full when maxValue is 0 or less), the value
 * text in the middle and a label under it, drawn in the circle's colour.
 */
class Circle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 36f }
    private val bounds = RectF()
    private var colorAnimationTime = 300
    private var colorAnimator: ValueAnimator? = null

    var color = Color.GRAY
        private set
    var value = 0f
        private set
    var maxValue = 0f
        private set
    var label = ""
        private set
    /** The text in the middle: a speed or a latency. */
    var valueText = ""
        set(text) {
            // contentDescription is built from the label as it stands now; trim drops the leading
            // space when label is empty.
            field = text
            contentDescription = "$label $text".trim()
            invalidate()
        }

    fun setPing(latencyMs: Long) {
        // For example, 42 gives "42 ms".
        valueText = "$latencyMs ms"
    }

    fun setValue(value: Float) {
        this.value = value
        invalidate()
    }

    fun setMaxValue(maxValue: Float) {
        this.maxValue = maxValue
        invalidate()
    }

    fun setLabel(label: String) {
        this.label = label
        invalidate()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    fun setColor(color: Int) {
        colorAnimator?.cancel()
        this.color = color
        invalidate()
    }

    fun setColorChangeAnimationTime(millis: Int) {
        colorAnimationTime = millis
    }

    /** Moves to [color] over the colour-change time. */
    fun updateColor(color: Int) = animateColor(color, colorAnimationTime)

    fun animateColor(color: Int, duration: Int) {
        // Stops a running colour change first, so two animators never write color at once.
        colorAnimator?.cancel()
        val target = color
        colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), this.color, target).apply {
            this.duration = duration.toLong()
            // Each frame writes the interpolated colour into color and redraws.
            addUpdateListener { this@Circle.color = it.animatedValue as Int; invalidate() }
            start()
        }
        // color reads target straight after start; later frames overwrite it with interpolated
        // values, ending at target.
        this.color = target
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the arc's path, so insetting by its width keeps the ring inside
        // the view.
        val inset = ringPaint.strokeWidth
        bounds.set(inset, inset, width - inset, height - inset)
        ringPaint.color = color
        // For example, value 50 and maxValue 100 give 0.5, a 180° arc starting at the top (-90°)
        // and running clockwise.
        val part = if (maxValue > 0f) (value / maxValue).coerceIn(0f, 1f) else 1f
        canvas.drawArc(bounds, -90f, 360f * part, false, ringPaint)
        // The text is made smaller where it would not fit inside the ring.
        textPaint.textSize = 36f
        val room = width - 4 * inset
        val needed = maxOf(textPaint.measureText(valueText), textPaint.measureText(label))
        // For example, width 200 leaves room 168; text needing 210 at size 36 drops to 36 * 168 /
        // 210 = 28.8.
        if (needed > room) textPaint.textSize = 36f * room / needed
        canvas.drawText(valueText, width / 2f, height / 2f, textPaint)
        // The label sits one text size below the value's baseline.
        canvas.drawText(label, width / 2f, height / 2f + textPaint.textSize, textPaint)
    }
}
