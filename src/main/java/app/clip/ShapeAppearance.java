package app.clip;

import app.util.AndroidUtils;

/** The four corners (treatment and size) and the four edges of an outline; edges are straight lines. */
public final class ShapeAppearance {
    public AndroidUtils topLeftCorner;
    public AndroidUtils topRightCorner;
    public AndroidUtils bottomRightCorner;
    public AndroidUtils bottomLeftCorner;
    public FixedCornerSize topLeftCornerSize;
    public FixedCornerSize topRightCornerSize;
    public FixedCornerSize bottomRightCornerSize;
    public FixedCornerSize bottomLeftCornerSize;
    public Object topEdge;
    public Object rightEdge;
    public Object bottomEdge;
    public Object leftEdge;
}
