package app.clip;

import android.graphics.RectF;

/** The size of a corner within given bounds; this one is a fixed size. */
public final class FixedCornerSize {
    private final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    public float resolve(RectF bounds) {
        return this.size;
    }
}
