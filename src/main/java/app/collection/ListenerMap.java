package app.collection;

import java.util.HashMap;

/** Registered listener holders by key; callers lock on the map itself. */
public final class ListenerMap extends HashMap<Object, Object> {
}
