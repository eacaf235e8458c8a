package io.sentry

/** A token of the JSON tree being built (JsonTreeBuilder kind 2): its value once complete. */
abstract class JsonTreeToken {
    abstract fun getValue(): Any?
}
