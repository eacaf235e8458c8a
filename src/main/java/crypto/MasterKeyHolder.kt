package crypto

import androidx.fragment.app.c1_2

/**
 * Holds only the Base64 codec and carries no key bytes.
 */
class MasterKeyHolder(val base64: c1_2)
