package app.utils

/** Precondition checks are app.common.util.MapUtils's. */
typealias MapUtils = app.common.util.MapUtils
