package app.clip;

import android.graphics.RectF;

/** The size of a corner within given bounds; this one is a fixed size. */
public final class EdgeTreatment {
    private final float size;

    public EdgeTreatment(float size) {
        this.size = size;
    }

    public float resolve(RectF bounds) {
        return this.size;
    }
}
