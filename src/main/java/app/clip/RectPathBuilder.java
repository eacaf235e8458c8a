/*
 * Builds the closed outline path of a rectangle whose four corners and four edges come from a
 * ShapeAppearance. A first pass builds each corner in its own local space and records two matrices
 * per corner. One places the corner at its bounds corner, rotated by a multiple of 90 degrees. The
 * other starts the following edge at the corner's mapped end point. A second pass walks the
 * corners clockwise from top-right, joining them with straight edges and, when a DispatchHelper is
 * given, stores copies of each corner's and edge's shadow operations on its ClipShapeDrawable
 * target. All paths, matrices and arrays are reused between calls, so concurrent calls on one
 * builder would overwrite each other.
 */
package app.clip;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.telemetry.DispatchHelper;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.BitSet;

public final class RectPathBuilder {
    /**
     * Always true here, so edges that overlap a neighbouring corner are collected into edgePath
     * rather than appended to the output contour.
     */
    public final boolean shadowCompatEnabled;
    /**
     * Indexed 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left; cornerTransforms and
     * edgeTransforms use the same indices.
     */
    public final ShapePath[] cornerPaths;
    public final Matrix[] cornerTransforms;
    public final Matrix[] edgeTransforms;
    public final PointF cornerPoint;
    /**
     * Holds edges that overlapped a corner; buildPath unions it into the output at the end.
     */
    public final Path edgePath;
    /**
     * The bounds rectangle as a path, rebuilt on each call.
     */
    public final Path boundsPath;
    /**
     * Reused for every edge: a straight line from the local origin along +x, later placed by that
     * edge's transform.
     */
    public final ShapePath edgeShadow;
    /**
     * Two-element buffer for mapping one point through a Matrix; it is overwritten many times per
     * call.
     */
    public final float[] pointsScratch;
    public final float[] edgeScratch;
    public final Path scaledEdgePath;
    public final Path intersectPath;

    public RectPathBuilder() {
        this.shadowCompatEnabled = true;
        this.cornerPaths = new ShapePath[4];
        this.cornerTransforms = new Matrix[4];
        this.edgeTransforms = new Matrix[4];
        this.cornerPoint = new PointF();
        this.edgePath = new Path();
        this.boundsPath = new Path();
        this.edgeShadow = new ShapePath();
        this.pointsScratch = new float[2];
        this.edgeScratch = new float[2];
        this.scaledEdgePath = new Path();
        this.intersectPath = new Path();

        for(int index = 0; index < 4; ++index) {
            this.cornerPaths[index] = new ShapePath();
            this.cornerTransforms[index] = new Matrix();
            this.edgeTransforms[index] = new Matrix();
        }

    }

    /**
     * Precondition: all corner treatments, corner sizes and edge treatments of shapeAppearance
     * must be non-null; the getClass calls throw NullPointerException at the first null one. With
     * a null pathListener, no shadow operations are recorded.
     */
    public final void buildPath(ShapeAppearance shapeAppearance, float interpolation, RectF bounds, DispatchHelper pathListener, Path path) {
        path.rewind();
        Path edges = this.edgePath;
        edges.rewind();
        Path boundsPath = this.boundsPath;
        boundsPath.rewind();
        boundsPath.addRect(bounds, Path.Direction.CW);

        int index;
        AndroidUtils cornerTreatment;
        FixedCornerSize cornerSize;
        // Build each corner and the transform of the edge that follows it.
        for(index = 0; index < 4; ++index) {
            switch(index) {
            case 1:
                cornerTreatment = shapeAppearance.bottomRightCorner;
                break;
            case 2:
                cornerTreatment = shapeAppearance.bottomLeftCorner;
                break;
            case 3:
                cornerTreatment = shapeAppearance.topLeftCorner;
                break;
            default:
                cornerTreatment = shapeAppearance.topRightCorner;
            }

            switch(index) {
            case 1:
                cornerSize = shapeAppearance.bottomRightCornerSize;
                break;
            case 2:
                cornerSize = shapeAppearance.bottomLeftCornerSize;
                break;
            case 3:
                cornerSize = shapeAppearance.topLeftCornerSize;
                break;
            default:
                cornerSize = shapeAppearance.topRightCornerSize;
            }

            ShapePath cornerPath = this.cornerPaths[index];
            cornerTreatment.getClass();
            cornerTreatment.buildCornerPath(interpolation, cornerSize.resolve(bounds), cornerPath);
            // Gives index 0 to 90 degrees, 1 to 180, 2 to 270 and 3 to 0, so each corner is
            // rotated to face outward from its own bounds corner.
            float angle = (index + 1) % 4 * 90;
            this.cornerTransforms[index].reset();
            PointF point = this.cornerPoint;
            switch(index) {
            case 1:
                point.set(bounds.right, bounds.bottom);
                break;
            case 2:
                point.set(bounds.left, bounds.bottom);
                break;
            case 3:
                point.set(bounds.left, bounds.top);
                break;
            default:
                point.set(bounds.right, bounds.top);
            }

            // setTranslate followed by preRotate rotates a local point first and then moves it.
            // For example, the top-left corner (angle 0) with local end (10,0) and bounds left 5,
            // top 5 maps to (15,5).
            this.cornerTransforms[index].setTranslate(point.x, point.y);
            this.cornerTransforms[index].preRotate(angle);
            this.pointsScratch[0] = this.cornerPaths[index].endX;
            this.pointsScratch[1] = this.cornerPaths[index].endY;
            this.cornerTransforms[index].mapPoints(this.pointsScratch);
            this.edgeTransforms[index].reset();
            // The edge transform starts at the corner's mapped end and shares its rotation, so the
            // edge's local +x axis runs along the side towards the next corner.
            this.edgeTransforms[index].setTranslate(this.pointsScratch[0], this.pointsScratch[1]);
            this.edgeTransforms[index].preRotate(angle);
        }

        // Join the corners with edges; edges that overlap a corner go to a separate path.
        for(index = 0; index < 4; ++index) {
            this.pointsScratch[0] = this.cornerPaths[index].startX;
            this.pointsScratch[1] = this.cornerPaths[index].startY;
            this.cornerTransforms[index].mapPoints(this.pointsScratch);
            // Only the first corner starts a new contour; each later corner is joined by a
            // straight line from where the previous edge ended.
            if (index == 0) {
                path.moveTo(this.pointsScratch[0], this.pointsScratch[1]);
            } else {
                path.lineTo(this.pointsScratch[0], this.pointsScratch[1]);
            }

            this.cornerPaths[index].applyToPath(this.cornerTransforms[index], path);
            if (pathListener != null) {
                ShapePath cornerPath = this.cornerPaths[index];
                Matrix transform = this.cornerTransforms[index];
                // Clears this corner's bit (0 to 3) and stores a snapshot of its operations. The
                // matrix and list are copied because cornerTransforms and the ShapePath are reused
                // on the next call.
                BitSet incompatibleShadowOps = ((ClipShapeDrawable) pathListener.target).containsIncompatibleShadowOp;
                incompatibleShadowOps.set(index, false);
                ShadowOperation[] cornerOperations = ((ClipShapeDrawable) pathListener.target).cornerShadowOperation;
                cornerPath.addConnectingShadow(cornerPath.endShadowAngle);
                Matrix transformCopy = new Matrix(transform);
                ArrayList operations = new ArrayList<>(cornerPath.shadowCompatOperations);
                cornerOperations[index] = new CompatShadowOperation(operations, transformCopy);
            }

            int nextIndex = (index + 1) % 4;
            this.pointsScratch[0] = this.cornerPaths[index].endX;
            this.pointsScratch[1] = this.cornerPaths[index].endY;
            this.cornerTransforms[index].mapPoints(this.pointsScratch);
            this.edgeScratch[0] = this.cornerPaths[nextIndex].startX;
            this.edgeScratch[1] = this.cornerPaths[nextIndex].startY;
            this.cornerTransforms[nextIndex].mapPoints(this.edgeScratch);
            // Length of the straight edge between this corner's mapped end and the next corner's
            // mapped start.
            float distance = (float)Math.hypot(this.pointsScratch[0] - this.edgeScratch[0], this.pointsScratch[1] - this.edgeScratch[1]);
            this.pointsScratch[0] = this.cornerPaths[index].endX;
            this.pointsScratch[1] = this.cornerPaths[index].endY;
            this.cornerTransforms[index].mapPoints(this.pointsScratch);
            float centerDistance;
            if (index != 1 && index != 3) {
                centerDistance = Math.abs(bounds.centerY() - this.pointsScratch[1]);
            } else {
                centerDistance = Math.abs(bounds.centerX() - this.pointsScratch[0]);
            }
            // Shortens the edge slightly and clamps at zero; for example, distance 20 gives 19.999
            // and distance 0 stays 0.
            float edgeLength = Math.max(distance - 0.001F, 0.0F);
            // Restarts the edge at the local origin with a shadow angle of 270.
            this.edgeShadow.reset(0.0F, 270.0F, 0.0F);
            Object edgeTreatment;
            switch(index) {
                case 1:
                    edgeTreatment = shapeAppearance.bottomEdge;
                    break;
                case 2:
                    edgeTreatment = shapeAppearance.leftEdge;
                    break;
                case 3:
                    edgeTreatment = shapeAppearance.topEdge;
                    break;
                default:
                    edgeTreatment = shapeAppearance.rightEdge;
            }

            // The edge treatment is only null-checked; every edge is drawn as a straight line.
            edgeTreatment.getClass();
            this.edgeShadow.lineTo(edgeLength, 0.0F);
            this.scaledEdgePath.reset();
            this.edgeShadow.applyToPath(this.edgeTransforms[index], this.scaledEdgePath);
            // edgeOverlapsCorner intersects scaledEdgePath in place, so the check against the next
            // corner (run only when the first returns false) sees the already-intersected path. An
            // overlapping edge is added to edges as its own subpath; otherwise it continues the
            // main contour.
            if (this.shadowCompatEnabled && (this.edgeOverlapsCorner(this.scaledEdgePath, index) || this.edgeOverlapsCorner(this.scaledEdgePath, nextIndex))) {
                this.scaledEdgePath.op(this.scaledEdgePath, boundsPath, Path.Op.DIFFERENCE);
                this.pointsScratch[0] = this.edgeShadow.startX;
                this.pointsScratch[1] = this.edgeShadow.startY;
                this.edgeTransforms[index].mapPoints(this.pointsScratch);
                edges.moveTo(this.pointsScratch[0], this.pointsScratch[1]);
                this.edgeShadow.applyToPath(this.edgeTransforms[index], edges);
            } else {
                this.edgeShadow.applyToPath(this.edgeTransforms[index], path);
            }

            if (pathListener != null) {
                Matrix transform = this.edgeTransforms[index];
                ((ClipShapeDrawable) pathListener.target).containsIncompatibleShadowOp.set(index + 4, false);
                ShadowOperation[] edgeOperations = ((ClipShapeDrawable) pathListener.target).edgeShadowOperation;
                this.edgeShadow.addConnectingShadow(this.edgeShadow.endShadowAngle);
                Matrix transformCopy = new Matrix(transform);
                ArrayList operations = new ArrayList<>(this.edgeShadow.shadowCompatOperations);
                edgeOperations[index] = new CompatShadowOperation(operations, transformCopy);
            }
        }

        path.close();
        edges.close();
        // The union runs only when some edge overlapped a corner, so the usual case needs no path
        // operation.
        if (!edges.isEmpty()) {
            path.op(edges, Path.Op.UNION);
        }
    }

    /**
     * Builds the corner into intersectPath, then intersects edge with it in place, so the caller's
     * path is changed. It returns true whenever the intersection's bounds have positive width and
     * height.
     */
    public final boolean edgeOverlapsCorner(Path edge, int index) {
        this.intersectPath.reset();
        this.cornerPaths[index].applyToPath(this.cornerTransforms[index], this.intersectPath);
        RectF bounds = new RectF();
        edge.computeBounds(bounds, true);
        this.intersectPath.computeBounds(bounds, true);
        edge.op(this.intersectPath, Path.Op.INTERSECT);
        edge.computeBounds(bounds, true);
        return !bounds.isEmpty() || bounds.width() > 1.0F && bounds.height() > 1.0F;
    }
}
