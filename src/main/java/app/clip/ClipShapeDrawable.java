package app.clip;

import java.util.BitSet;

/** Keeps the compat shadow operation of each corner and edge of the last built outline (RectPathBuilder's listener target). */
public final class ClipShapeDrawable {
    public final BitSet containsIncompatibleShadowOp = new BitSet(8);
    public final ShadowOperation[] cornerShadowOperation = new ShadowOperation[4];
    public final ShadowOperation[] edgeShadowOperation = new ShadowOperation[4];
}
