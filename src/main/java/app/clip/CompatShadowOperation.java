package app.clip;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

/** A corner's or an edge's operations with the transform that puts them in view coordinates. */
public final class CompatShadowOperation extends ShadowOperation {
    private final List<ShadowOperation> operations;
    private final Matrix transform;

    public CompatShadowOperation(List<ShadowOperation> operations, Matrix transform) {
        this.operations = operations;
        this.transform = transform;
    }

    @Override
    void draw(Path path) {
        drawAll(this.operations, this.transform, path);
    }
}
