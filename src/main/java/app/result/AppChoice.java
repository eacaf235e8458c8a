/*
 * Immutable pair of a stored choice name and its integer position.
 */
package app.result;

public final class AppChoice {
    public final String name;
    public final int position;

    public AppChoice(String name, int position) {
        this.name = name;
        this.position = position;
    }
}
