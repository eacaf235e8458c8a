/*
 * Wraps a PlatformUtils passed at construction and declares no other members.
 */
package crypto

import androidx.fragment.app.PlatformUtils

class MasterKeyHolder(val base64: PlatformUtils)
