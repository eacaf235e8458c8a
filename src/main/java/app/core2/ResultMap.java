/*
 * Holds one mutable raw HashMap, created empty with each instance.
 */
package app.core2;

import java.util.HashMap;

public final class ResultMap {
    public final HashMap entries = new HashMap();
}
