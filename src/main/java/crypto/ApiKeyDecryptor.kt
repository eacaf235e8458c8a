package crypto

import androidx.fragment.app.PlatformUtils
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Turns a Base64 AES ciphertext (16-byte IV, then CBC data) into UTF-8 text, using a master key
 * rebuilt from the constant in decryptApiKey.
 */
class ApiKeyDecryptor(
    val base64: PlatformUtils,
    val masterKey: MasterKeyHolder,
) {

    private val charset = Charset.forName("UTF-8")

    fun decryptApiKey(encryptedApiKey: String): String {

        val obfuscatedKey =
            "j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og=="

        // Decode the Base64-encoded obfuscated master key
        val decoded = PlatformUtils.decodeBase64(obfuscatedKey)

        // Bytes at even positions are the data, bytes at odd positions the XOR mask
        val half = decoded.size / 2
        // Even-indexed bytes go to firstHalf and odd-indexed bytes to secondHalf. For example, 64
        // decoded bytes give two 32-byte arrays. With an odd length, the last byte is dropped.
        val firstHalf = ByteArray(half)
        val secondHalf = ByteArray(half)
        for (i in 0..<half) {
            val index = i * 2
            firstHalf[i] = decoded[index]
            secondHalf[i] = decoded[index + 1]
        }
        val xorDecoded = ByteArray(firstHalf.size)

        for (i in xorDecoded.indices) {
            // Both halves have the same length, so i % secondHalf.size is always i.
            xorDecoded[i] = (firstHalf[i].toInt() xor secondHalf[i % secondHalf.size].toInt()).toByte()
        }
        // The XOR result must be Base64 text, because it is decoded again to get the AES key
        // bytes. Those bytes must be 16, 24 or 32 long, or init throws.
        val masterKey: String = String(xorDecoded, Charsets.UTF_8);


        // Decrypt the API key
        val decryptedApiKey = decryptAes(
            PlatformUtils.decodeBase64(masterKey),
            PlatformUtils.decodeBase64(encryptedApiKey)
        )

        return String(decryptedApiKey, Charsets.UTF_8)
    }

    /** Instance form of decryptAes, for holders of an ApiKeyDecryptor. */
    fun decrypt(decryptionKey: ByteArray, encrypted: ByteArray): ByteArray = decryptAes(decryptionKey, encrypted)

    /** Instance form of encryptAes, for holders of an ApiKeyDecryptor. */
    fun encrypt(encryptionKey: ByteArray, clear: ByteArray): ByteArray = encryptAes(encryptionKey, clear)

    companion object {
        @JvmStatic
        fun decryptAes(decryptionKey: ByteArray, encrypted: ByteArray): ByteArray {
            // Extract the IV (first 16 bytes)
            val iv = encrypted.copyOfRange(0, 16)
            // encrypted must hold at least 16 bytes; otherwise copyOfRange throws.
            val cipherText = encrypted.copyOfRange(16, encrypted.size)

            val ivSpec = IvParameterSpec(iv)

            // Initialize the cipher
            val secretKeySpec = SecretKeySpec(decryptionKey, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            // A wrong key or corrupt data usually surfaces at doFinal as a padding exception.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec)

            // Perform decryption
            return cipher.doFinal(cipherText)
        }

        @JvmStatic
        fun encryptAes(encryptionKey: ByteArray, clear: ByteArray): ByteArray {
            // generate IV
            val iv = ByteArray(16)
            val random = SecureRandom()
            random.nextBytes(iv)

            // Initialize the cipher for encryption
            val secretKeySpec = SecretKeySpec(encryptionKey, "AES/CBC/PKCS7Padding")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, random)

            // Encrypt the clear text
            val cipherText = ByteArray(16 + clear.size)
            System.arraycopy(iv, 0, cipherText, 0, 16)
            System.arraycopy(clear, 0, cipherText, 16, clear.size)

            return cipher.doFinal(cipherText)
        }
    }
}
