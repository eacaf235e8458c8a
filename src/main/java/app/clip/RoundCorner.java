package app.clip;

import app.util.AndroidUtils;

/** A rounded corner: a quarter arc of radius size × interpolation, from (0, r) to (r, 0) in the corner's frame. */
public final class RoundCorner extends AndroidUtils {
    @Override
    public void buildCornerPath(float interpolation, float size, ShapePath path) {
        float radius = size * interpolation;
        path.reset(0.0F, 180.0F, radius);
        path.addArc(0.0F, 0.0F, 2 * radius, 2 * radius, 180.0F, 90.0F);
    }
}
