package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.speedtest.SpeedTestFragment

/** Kind 14: at the end of the test card's slide-in, the card's close button is usable. */
class CardAnimatorListener(val fragment: SpeedTestFragment, val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (kind == 14) fragment.closeCardButtonLayout.isEnabled = true
    }
}
