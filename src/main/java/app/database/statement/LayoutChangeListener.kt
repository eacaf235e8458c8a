package app.database.statement

import android.view.ViewTreeObserver
import app.speedtest.SpeedTestFragment

/**
 * Kind 6: once the test card is laid out at a new size, the fragment takes the screen size and
 * sets up the intro (views reset, circles fly in, prerequisites checked).
 */
class LayoutChangeListener(val fragment: SpeedTestFragment, val kind: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val root = fragment.view ?: return
        if (root.width == 0 || (root.width == fragment.lastScreenWidth && root.height == fragment.lastScreenHeight)) return
        fragment.lastScreenWidth = root.width
        fragment.lastScreenHeight = root.height
        fragment.screenWidth = root.width
        fragment.screenHeight = root.height
        // A new size during or after a test keeps what is on screen.
        if (!fragment.isFirstRun) return
        fragment.resetViewsForIntro()
        fragment.prepareIntroAnimation()
        fragment.checkPrerequisitesAndStart()
    }
}
