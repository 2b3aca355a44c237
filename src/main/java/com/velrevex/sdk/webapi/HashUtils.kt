/*
 * Hashes a string's UTF-8 bytes with SHA-512, SHA-256 or SHA-1 and returns the digest as lowercase
 * hex.
 */
package com.velrevex.sdk.webapi

import java.security.MessageDigest

object HashUtils {

    fun sha512(input: String) = hashString("SHA-512", input)

    fun sha256(input: String) = hashString("SHA-256", input)

    fun sha1(input: String) = hashString("SHA-1", input)

    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789abcdef"
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // Masking with 0x0f drops the sign bits that toInt adds, so byte -1 yields "ff".
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }
}
