package measurement;

/** Consent kinds. */
public enum ConsentType {
    ANALYTICS_STORAGE
}
