package app.clip;

import android.view.View;

import app.outline.ShapeOutlineProvider;

import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * Uses the view outline for clipping only when the shape is a round rect, or can be made into one
 * by extending the bounds. Otherwise it falls back to compat clipping.
 */
public final class ShapeOutlineHelper extends OutlineClipHelper {

    public float outlineOffset = 0.0f;

    public boolean insetApplied = false;

    public ShapeOutlineHelper(View view) {
        configureOutline(view);
    }

    @Override
    public final void applyClip(View view) {
        float appliedOffset = 0.0f;

        // Defaults to the top-right radius, so the offset matches the uniform radius of a plain
        // round rect.
        if (shapeAppearance != null && maskBounds != null){
            appliedOffset = shapeAppearance.getTopRightCornerSize().getCornerSize(maskBounds);
        }

        this.outlineOffset = appliedOffset;

        boolean outlineCompatMode = false;

        // The second branch needs offset edges enabled and all four corners to be RoundCorner.
        if (!maskBounds.isEmpty() && shapeAppearance != null && shapeAppearance.isRoundRect(maskBounds)) {
           outlineCompatMode = true;
        } else if (!maskBounds.isEmpty() && shapeAppearance != null && offsetEdgesEnabled && (!shapeAppearance.isRoundRect(maskBounds)) && shapeAppearance.getTopLeftCorner() instanceof RoundedCornerTreatment && shapeAppearance.getTopRightCorner() instanceof RoundedCornerTreatment && shapeAppearance.getBottomLeftCorner() instanceof RoundedCornerTreatment && shapeAppearance.getBottomRightCorner() instanceof RoundedCornerTreatment ) {

            float topLeft = shapeAppearance.getTopLeftCornerSize().getCornerSize(maskBounds);
            float topRight = shapeAppearance.getTopRightCornerSize().getCornerSize(maskBounds);
            // This takes the bottom-left size and the next line takes the bottom-right size,
            // whatever the variable names say.
            float bottomRightEdge = shapeAppearance.getBottomLeftCornerSize().getCornerSize(maskBounds);
            float bottomLeftEdge = shapeAppearance.getBottomRightCornerSize().getCornerSize(maskBounds);

            // A shape rounded on one side only: extend the bounds past the opposite side so a round rect outline fits.
            if (topLeft == 0.0f && bottomRightEdge == 0.0f && topRight == bottomLeftEdge) {
                // maskBounds is changed in place. For example, left 0 with a radius of 8 becomes
                // left -8, which pushes the rounded corners on that side outside the view.
                maskBounds.set(maskBounds.left -topRight,maskBounds.top,maskBounds.right, maskBounds.bottom);
                outlineOffset = topRight;
                outlineCompatMode = true;
            }else if (topLeft == 0.0f && topRight == 0.0f && bottomRightEdge == bottomLeftEdge) {
                // Only the bottom is rounded, so the top is pushed up by the radius.
                maskBounds.set(maskBounds.left, maskBounds.top-bottomRightEdge,maskBounds.right, maskBounds.bottom);
                outlineOffset = bottomRightEdge;
                outlineCompatMode = true;
            }else if (topRight == 0.0f && bottomLeftEdge == 0.0f && topLeft == bottomRightEdge) {
                // Only the left side is rounded, so the right is pushed out by the radius.
                maskBounds.set(maskBounds.left, maskBounds.top,maskBounds.right+topLeft, maskBounds.bottom);
                outlineOffset = topLeft;
                outlineCompatMode = true;
            }else if (bottomRightEdge == 0.0f && bottomLeftEdge == 0.0f && topLeft == topRight) {
                // Only the top is rounded, so the bottom is pushed down by the radius.
                maskBounds.set(maskBounds.left, maskBounds.top,maskBounds.right, maskBounds.bottom+topLeft);
                outlineOffset = topLeft;
                outlineCompatMode = true;
            }
        }

        // True only when the outline can express the shape.
        insetApplied = outlineCompatMode;

        // Clipping to the outline and compat redraw are never both active.
        view.setClipToOutline(!shouldUseCompatClipping());

        if (shouldUseCompatClipping()) {
            view.invalidate();
        }else {
            view.invalidateOutline();
        }
    }

    /**
     * Forcing compat clipping always wins over a usable outline.
     */
    @Override
    public final boolean shouldUseCompatClipping() {
        return !insetApplied || forceCompatClipping;
    }

    private void configureOutline(View view){
        view.setOutlineProvider(new ShapeOutlineProvider(this, 1));
    }

}
