package panels

import android.view.View

/** A panel and its list in a container [containerWidth] wide; TargetRunnable code 27 slides them into place. */
class SlidingPanel(@JvmField val containerWidth: Int, @JvmField val panel: View, @JvmField val listView: View)
