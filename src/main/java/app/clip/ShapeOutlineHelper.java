/*
 * Decides whether a view can be clipped by the platform outline, which this helper allows only for
 * a round rect with one radius. Otherwise it falls back to compat clipping with a plain redraw.
 * applyClip sets cornerRadius and isShapeRoundRect from shapeAppearance and maskBounds, possibly
 * widening maskBounds, and shouldUseCompatClipping then reads isShapeRoundRect. The
 * ShapeOutlineProvider installed in the constructor receives this helper.
 */
package app.clip;

import android.view.View;

import app.outline.ShapeOutlineProvider;

import com.google.android.material.shape.RoundedCornerTreatment;

public final class ShapeOutlineHelper extends OutlineClipHelper {

    /**
     * Set on every applyClip call: the top-right radius, or the radius of the rounded side when
     * the bounds are extended.
     */
    public float cornerRadius = 0.0f;

    public boolean isShapeRoundRect = false;

    public ShapeOutlineHelper(View view) {
        configureOutline(view);
    }

    @Override
    public final void applyClip(View view) {
        float radius = 0.0f;

        // Defaults to the top-right radius, which is the uniform radius of a plain
        // round rect.
        if (shapeAppearance != null && maskBounds != null){
            // applyClip needs a non-null maskBounds, because the condition below calls
            // maskBounds.isEmpty() without checking for null.
            radius = shapeAppearance.getTopRightCornerSize().getCornerSize(maskBounds);
        }

        this.cornerRadius = radius;

        boolean roundRect = false;

        if (!maskBounds.isEmpty() && shapeAppearance != null && shapeAppearance.isRoundRect(maskBounds)) {
           roundRect = true;
        } else if (!maskBounds.isEmpty() && shapeAppearance != null && offsetEdgesEnabled && (!shapeAppearance.isRoundRect(maskBounds)) && shapeAppearance.getTopLeftCorner() instanceof RoundedCornerTreatment && shapeAppearance.getTopRightCorner() instanceof RoundedCornerTreatment && shapeAppearance.getBottomLeftCorner() instanceof RoundedCornerTreatment && shapeAppearance.getBottomRightCorner() instanceof RoundedCornerTreatment ) {

            float topLeft = shapeAppearance.getTopLeftCornerSize().getCornerSize(maskBounds);
            float topRight = shapeAppearance.getTopRightCornerSize().getCornerSize(maskBounds);
            float bottomLeft = shapeAppearance.getBottomLeftCornerSize().getCornerSize(maskBounds);
            float bottomRight = shapeAppearance.getBottomRightCornerSize().getCornerSize(maskBounds);

            // A shape rounded on one side only: extend the bounds past the opposite side so a round rect outline fits.
            if (topLeft == 0.0f && bottomLeft == 0.0f && topRight == bottomRight) {
                maskBounds.set(maskBounds.left -topRight,maskBounds.top,maskBounds.right, maskBounds.bottom);
                cornerRadius = topRight;
                roundRect = true;
            }else if (topLeft == 0.0f && topRight == 0.0f && bottomLeft == bottomRight) {
                maskBounds.set(maskBounds.left, maskBounds.top-bottomLeft,maskBounds.right, maskBounds.bottom);
                cornerRadius = bottomLeft;
                roundRect = true;
            }else if (topRight == 0.0f && bottomRight == 0.0f && topLeft == bottomLeft) {
                maskBounds.set(maskBounds.left, maskBounds.top,maskBounds.right+topLeft, maskBounds.bottom);
                cornerRadius = topLeft;
                roundRect = true;
            }else if (bottomLeft == 0.0f && bottomRight == 0.0f && topLeft == topRight) {
                maskBounds.set(maskBounds.left, maskBounds.top,maskBounds.right, maskBounds.bottom+topLeft);
                cornerRadius = topLeft;
                roundRect = true;
            }
        }

        // If no one-side pattern matched, roundRect stays false and compat clipping follows.
        isShapeRoundRect = roundRect;

        view.setClipToOutline(!shouldUseCompatClipping());

        if (shouldUseCompatClipping()) {
            view.invalidate();
        }else {
            view.invalidateOutline();
        }
    }

    @Override
    public final boolean shouldUseCompatClipping() {
        // Outline clipping is used only for a round rect, and only when it is not forced off.
        return !isShapeRoundRect || forceCompatClipping;
    }

    private void configureOutline(View view){
        view.setOutlineProvider(new ShapeOutlineProvider(this, 1));
    }

}
