package app.icmp

import java.util.Random

/** Picks the ICMP job's server among the configured ones. */
object RandomProvider {
    @JvmField val random = Random()
}
