package app.data;

/** A result handed to a ResultCallback; nothing in the app reads members of it. */
public class Payload {
}
