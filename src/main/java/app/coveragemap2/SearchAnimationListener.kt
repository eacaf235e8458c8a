/*
 * Sets each search view's final visibility once the animation attached to it ends.
 * ActionClickListener's action 4 runs three animations on the search button, search card and
 * component card, and gives them steps 0, 1 and 2. Each listener holds one step and changes only
 * its own view.
 */
package app.coveragemap2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.google.android.material.floatingactionbutton.FloatingActionButton

import meteor.test.and.grade.internet.connection.speed.SearchCardView

import app.widgets.FilterCardBinding

/**
 * step 0–2 finish opening search (hide button, enable card, hide component card); 3–5 do the
 * reverse.
 */
class SearchAnimationListener(
    val fragment: CoverageMapFragment,
    val step: Int
) : AnimatorListenerAdapter() {
    /**
     * Runs when each animation ends; binding is read with !!, so it must still exist then.
     */
    override fun onAnimationEnd(animation: Animator) {
        when (step) {
            0 -> {
                // The button has already scaled to zero, and GONE also removes it from layout.
                super.onAnimationEnd(animation)
                (fragment.binding!!.locationSearchButton as FloatingActionButton).visibility = View.GONE
            }
            1 -> {
                // Enabling waits until the card has turned flat.
                super.onAnimationEnd(animation)
                (fragment.binding!!.searchCardView as SearchCardView).visibility = View.VISIBLE
                (fragment.binding!!.searchCardView as SearchCardView).isEnabled = true
            }
            2 -> {
                // The component card ends at zero height and then leaves layout.
                super.onAnimationEnd(animation)
                (fragment.binding!!.componentLayout as FilterCardBinding).card.visibility = View.GONE
            }
            3 -> {
                super.onAnimationEnd(animation)
                (fragment.binding!!.locationSearchButton as FloatingActionButton).visibility = View.VISIBLE
            }
            4 -> {
                // The card is hidden only after its animation ends, so the animation stays visible
                // while it runs.
                super.onAnimationEnd(animation)
                (fragment.binding!!.searchCardView as SearchCardView).visibility = View.GONE
            }
            else -> {
                // Step 5 lands here, and so does any value above 5 or below 0.
                super.onAnimationEnd(animation)
                (fragment.binding!!.componentLayout as FilterCardBinding).card.visibility = View.VISIBLE
                (fragment.binding!!.componentLayout as FilterCardBinding).card.isEnabled = true
            }
        }
    }

}
