package io.sentry

import android.animation.Animator
import android.view.View
import android.view.animation.Interpolator
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Holder of the container options and extensions (kinds 10 and 11), and of a context in other
 * roles; kind 12 (bindLocationDisabledCard) is the binding of the coverage map's location-disabled
 * card: held the card, message its message.
 */
class ViewAnimationHelper(val owner: Any?, val kind: Int) {
    /** Kind 12: the card; kind 6 (view animator of a context): the interpolator of moveTo, or null. */
    var held: Any? = owner
    val message: Any? get() = (owner as View).findViewById(R.id.messageLocationDisabled)

    /** Kind 6: moves [view] to ([x], [y]) after [delay] ms over [duration] ms, with the interpolator held. */
    fun moveTo(x: Float, y: Float, delay: Long, duration: Long, view: View) {
        val animator = view.animate().x(x).y(y).setStartDelay(delay).setDuration(duration)
        (held as? Interpolator)?.let { animator.interpolator = it }
        animator.start()
    }

    /** Kind 6: moves [view] to ([x], [y]) after [delay] ms over [duration] ms, telling [listener] of its end. */
    fun moveWithListener(view: View, x: Float, y: Float, delay: Int, duration: Int, listener: Animator.AnimatorListener?, interpolator: Interpolator?) {
        val animator = view.animate().x(x).y(y).setStartDelay(delay.toLong()).setDuration(duration.toLong()).setListener(listener)
        if (interpolator != null) animator.interpolator = interpolator
        animator.start()
    }

    companion object {
        @JvmStatic
        fun bindLocationDisabledCard(view: View): ViewAnimationHelper = ViewAnimationHelper(view, 12)
    }
}
