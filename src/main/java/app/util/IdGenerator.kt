package app.util

import java.security.SecureRandom
import java.util.Random

/** The random source of generated ids. */
object IdGenerator {
    @JvmStatic
    val random: Random = SecureRandom()
}
