/*
 * Declares a single step that maps one object to another.
 */
package app.evrovia;

public interface Transformer {

    Object transform(Object input);
}
