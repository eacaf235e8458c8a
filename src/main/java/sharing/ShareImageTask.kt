package sharing

import android.content.Context
import android.view.View

/** A view to share as a [width] by [height] image (TargetRunnable code 28). */
class ShareImageTask(@JvmField val context: Context, @JvmField val view: View, @JvmField val width: Int, @JvmField val height: Int)
