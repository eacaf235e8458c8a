/*
 * Reads the helper's current shape and bounds on each outline request, so the outline follows the
 * helper once the view's outline is invalidated.
 */
package app.outline;

import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.shape.ShapeAppearancePathProvider;

import app.clip.OutlineClipHelper;
import app.clip.ShapeOutlineHelper;

/**
 * Sets a view's outline from its clip helper's shape and mask bounds: mode 1 as a round rect of
 * radius ShapeOutlineHelper.cornerRadius, mode 2 as the shape's path.
 */
public final class ShapeOutlineProvider extends ViewOutlineProvider {
    private final OutlineClipHelper helper;
    private final int mode;

    public ShapeOutlineProvider(OutlineClipHelper helper, int mode) {
        this.helper = helper;
        this.mode = mode;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Without a shape or with empty bounds, the outline is left as it was passed in.
        if (helper.shapeAppearance == null || helper.maskBounds.isEmpty()) {
            return;
        }
        if (mode == 1) {
            // The float bounds are truncated to ints. Mode 1 casts the helper to
            // ShapeOutlineHelper, so any other helper type throws ClassCastException.
            outline.setRoundRect((int) helper.maskBounds.left, (int) helper.maskBounds.top,
                    (int) helper.maskBounds.right, (int) helper.maskBounds.bottom,
                    ((ShapeOutlineHelper) helper).cornerRadius);
        } else {
            Path path = new Path();
            // Every mode other than 1 takes this branch. An interpolation of 1f uses the shape's
            // full corner sizes, and a new path is built on each call.
            ShapeAppearancePathProvider.getInstance().calculatePath(helper.shapeAppearance, 1f, helper.maskBounds, path);
            outline.setPath(path);
        }
    }
}
