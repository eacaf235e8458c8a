/*
 * Clips a view to its shape through the platform outline unless forceCompatClipping is set. In
 * that case outline clipping is switched off and the view is only redrawn, so drawing does the
 * clipping.
 */
package app.clip;

import android.view.View;

import app.outline.ShapeOutlineProvider;

public final class DefaultOutlineHelper extends OutlineClipHelper {
    public DefaultOutlineHelper(View view) {
        configureOutline(view);
    }

    @Override
    public final void applyClip(View view) {
        view.setClipToOutline(!forceCompatClipping);

        if (forceCompatClipping)
            view.invalidate();
        else
            view.invalidateOutline();
    }

    @Override
    public final boolean shouldUseCompatClipping() {
        return forceCompatClipping;
    }

    /**
     * The provider receives this helper, so it can read the helper's shape state when the outline
     * is requested.
     */
    private void configureOutline(View view){
        view.setOutlineProvider(new ShapeOutlineProvider(this, 2));
    }
}
