package app.clip;

import android.graphics.RectF;
import android.view.View;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Clips a view to a Material shape: by its outline where the outline can express the shape, else
 * by redrawing (compat clipping).
 */
public abstract class OutlineClipHelper {
    public boolean forceCompatClipping = false;
    public boolean offsetEdgesEnabled = false;
    public ShapeAppearanceModel shapeAppearance;
    public RectF maskBounds = new RectF();

    public abstract void applyClip(View view);

    public abstract boolean shouldUseCompatClipping();
}
