package okhttp3

/** A role ConfigHelper plays for the HTTP stack; it declares nothing. */
interface p_2
