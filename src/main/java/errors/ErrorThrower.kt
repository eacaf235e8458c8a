package errors

/** The null check is a2.ErrorThrower's. */
typealias ErrorThrower = a2.ErrorThrower
