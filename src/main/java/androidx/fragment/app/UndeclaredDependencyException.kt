package androidx.fragment.app

/** Thrown when a component asks for a dependency it did not declare. */
class UndeclaredDependencyException(message: String) : RuntimeException(message)
