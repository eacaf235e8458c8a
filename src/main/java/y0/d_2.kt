package y0

/** Preferences DataStore that hands loading and saving to [delegate]. */
class d_2(val delegate: v0.m0_2<Any?>)
