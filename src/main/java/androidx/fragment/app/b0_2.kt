package androidx.fragment.app

/** Thrown when a component asks for a dependency it did not declare. */
class b0_2(message: String) : RuntimeException(message)
