/*
 * Adds a reverse step that maps a transform result back toward its input.
 */
package app.evrovia;

public interface ReversibleTransformer extends Transformer {

    Object reverse(Object result);
}
