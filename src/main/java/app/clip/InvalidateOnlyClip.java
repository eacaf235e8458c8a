/*
 * Never uses outline clipping. It redraws the view only when a shape is set and the mask bounds
 * are non-empty.
 */
package app.clip;

import android.view.View;

public final class InvalidateOnlyClip extends OutlineClipHelper {
  @Override
  public final void applyClip(View view) {
    if (shapeAppearance != null && !maskBounds.isEmpty()) {
      view.invalidate();
    }
  }

  @Override
  public final boolean shouldUseCompatClipping() {
    return true;
  }
}
