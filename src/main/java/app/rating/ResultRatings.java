package app.rating;

/**
 * An app offered for the app-performance test: its id and its display name.
 */
public class ResultRatings {
    public String id;
    public String name;
}
