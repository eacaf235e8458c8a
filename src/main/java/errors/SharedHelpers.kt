package errors

/** a2.SharedHelpers under the errors package, where the null check and string joining are used. */
typealias SharedHelpers = a2.SharedHelpers
