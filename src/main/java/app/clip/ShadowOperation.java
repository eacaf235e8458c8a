package app.clip;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

/** One step of an outline (and of its compat shadow), drawn in the frame of the ShapePath that holds it. */
public abstract class ShadowOperation {
    abstract void draw(Path path);

    /** Draws operations mapped by transform: path is taken into their frame, drawn on, and taken back. */
    static void drawAll(List<ShadowOperation> operations, Matrix transform, Path path) {
        Matrix inverse = new Matrix();
        transform.invert(inverse);
        path.transform(inverse);
        for (ShadowOperation operation : operations) {
            operation.draw(path);
        }
        path.transform(transform);
    }
}
