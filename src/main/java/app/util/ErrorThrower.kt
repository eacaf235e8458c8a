package app.util

/** Argument type that picks CompatDelegate's type-22 constructor. */
class ErrorThrower
