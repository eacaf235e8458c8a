package drawables

import android.graphics.drawable.Drawable

/** Holds a state drawable whose animation TargetRunnable code 17 skips to its end. */
class DrawableHolder(@JvmField val stateDrawable: Drawable)
