package app.utils

/** Precondition checks are app.common.util.SafeParcelUtils's. */
typealias Preconditions = app.common.util.SafeParcelUtils
