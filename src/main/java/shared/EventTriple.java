/*
 * Holds three values of any type in public final fields, each set once by the constructor.
 */
package shared;

/** Three values. */
public class EventTriple {
    public final Object first;
    public final Object second;
    public final Object third;

    public EventTriple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
