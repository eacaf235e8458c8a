package app.clip;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines and arcs in a local frame, appended to a Path through a Matrix. The segments are kept as
 * the shadow operations, so the compat shadow follows the same outline.
 */
public final class ShapePath {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    /** Direction in degrees the shadow faces at the current end and at the end of the path (270 is up). */
    public float currentShadowAngle;
    public float endShadowAngle;
    public final List<ShadowOperation> shadowCompatOperations = new ArrayList<>();

    /** Empties the path and starts it at (startX, startY), its shadow facing shadowStartAngle. */
    public void reset(float startX, float shadowStartAngle, float startY) {
        this.startX = this.endX = startX;
        this.startY = this.endY = startY;
        this.currentShadowAngle = this.endShadowAngle = shadowStartAngle;
        this.shadowCompatOperations.clear();
    }

    public void lineTo(final float x, final float y) {
        this.shadowCompatOperations.add(new ShadowOperation() {
            @Override
            void draw(Path path) {
                path.lineTo(x, y);
            }
        });
        this.endX = x;
        this.endY = y;
    }

    /** Adds the arc of the oval (left, top, right, bottom) from startAngle over sweepAngle degrees. */
    public void addArc(float left, float top, float right, float bottom, final float startAngle, final float sweepAngle) {
        final RectF oval = new RectF(left, top, right, bottom);
        this.shadowCompatOperations.add(new ShadowOperation() {
            @Override
            void draw(Path path) {
                path.arcTo(oval, startAngle, sweepAngle, false);
            }
        });
        double end = Math.toRadians(startAngle + sweepAngle);
        this.endX = oval.centerX() + oval.width() / 2 * (float) Math.cos(end);
        this.endY = oval.centerY() + oval.height() / 2 * (float) Math.sin(end);
        this.currentShadowAngle = this.endShadowAngle = (startAngle + sweepAngle) % 360;
    }

    /** Turns the shadow to angle before the next path joins this one. */
    public void addConnectingShadow(float angle) {
        this.currentShadowAngle = angle;
    }

    /** Appends the segments, mapped by transform, to the current contour of path. */
    public void applyToPath(Matrix transform, Path path) {
        ShadowOperation.drawAll(this.shadowCompatOperations, transform, path);
    }
}
