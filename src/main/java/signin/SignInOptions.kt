/*
 * An options class without state, shared through DEFAULT.
 */
package signin

class SignInOptions {
    companion object {
        @JvmField
        val DEFAULT = SignInOptions()
    }
}
