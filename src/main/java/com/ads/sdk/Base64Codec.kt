/*
 * Converts between bytes and Base64 text. Encoding maps each three bytes to four table characters
 * and pads a short tail with '='. Decoding takes both standard and URL-safe letters, skips
 * whitespace, and returns null on any other character or on an impossible length.
 */
package com.ads.sdk

import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString

object Base64Codec {

    /**
     * Standard alphabet as bytes, indexed by a 6-bit value.
     */
    private val ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8().toByteArray()
        .apply { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8().toByteArray() }

    fun decodeBase64(input: String): ByteArray? {
        // strip trailing padding ('=') and whitespace
        var end = input.length
        while (end > 0 && (input[end - 1] == '=' || input[end - 1] == '\n' || input[end - 1] == '\r' || input[end - 1] == ' ' || input[end - 1] == '\t')) {
            end--
        }

        // Upper bound at 6 bits per char: "TWE" (end 3) allows 18/8 = 2 bytes. Inner whitespace is
        // counted too.
        val outLen = (end * 6L / 8L).toInt()
        val p = ByteArray(outLen)
        var buffer = 0
        var count = 0
        var index = 0
        (0 until end).forEach { i ->
            val ch = input[i]
            val tmp: Int = when (ch) {
                in 'A'..'Z' -> (ch - 'A')
                in 'a'..'z' -> (ch - 'a' + ('z' - 'a' + 1))
                in '0'..'9' -> (ch - '0' + ('z' - 'a' + 1) * 2)
                '+', '-' -> 62 // Plus on standard Base64, Minus on URL safe Base64, shift => 62
                '/', '_' -> 63 // Slash on standard Base64, Underline on URL safe Base64, shift => 63
                '\n', '\r', ' ', '\t' -> {
                    // skip whitespace
                    return@forEach
                }
                else -> {
                    // invalid char
                    return null
                }
            }
            // The buffer is never cleared. Older bits move past bit 23 and the byte casts drop
            // them, so each fourth char emits the low 24 bits as three bytes.
            buffer = buffer shl 6 or tmp
            count++
            if (count % 4 == 0) {
                p[index++] = (buffer shr 16).toByte()
                p[index++] = (buffer shr 8).toByte()
                p[index++] = buffer.toByte()
            }
        }

        val mod = count % 4
        // One leftover char holds only 6 bits, which is less than a byte.
        if (mod == 1 ) return null
        // mod == 2 '==' padding
        if (mod == 2 ) {
            // Two chars hold 12 bits, enough for one whole byte.
            buffer = buffer shl 12
            p[index++] = (buffer shr 16).toByte()
        }
        // mod == 3 '=' padding
        if (mod == 3) {
            // Three chars hold 18 bits, enough for two bytes: "TWE=" gives 0x4D 0x61.
            buffer = buffer shl 6
            p[index++] = (buffer shr 16).toByte()
            p[index++] = (buffer shr 8).toByte()
        }
        // Trims the array when whitespace made the estimate too large.
        return  if (index == p.size) p else p.copyOf(index)
    }

    fun encodeBase64(input: ByteArray, map: ByteArray = ENCODE_TABLE): String {
        val bytes = ByteArray((input.size + 2) / 3 * 4)
        val endIndex = input.size - (input.size % 3)
        var src = 0
        var dst = 0
        while (src < endIndex) {
            val b1 = input[src++].toInt()
            val b2 = input[src++].toInt()
            val b3 = input[src++].toInt()
            // Infix calls bind left to right, so each byte is masked with 0xFF before shifting and
            // negative bytes don't sign-extend: 0xFF gives index 63.
            bytes[dst++] = map[b1 and 0xFF shr 2]
            bytes[dst++] = map[b1 and 0x03 shl 4 or (0xFF and b2 shr 4)]
            bytes[dst++] = map[b2 and 0x0F shl 2 or (0xFF and b3 shr 6)]
            bytes[dst++] = map[b3 and 0x3F]
        }
        // A one- or two-byte tail still fills four chars: "Ma" encodes to "TWE=".
        val leftOver = input.size - endIndex
        when (leftOver) {
            1 -> {
                val b1 = input[src].toInt()
                bytes[dst++] = map[0xFF and b1 shr 2]
                bytes[dst++] = map[b1 and 0x03 shl 4]
                bytes[dst++] = '='.code.toByte()
                bytes[dst] = '='.code.toByte()
            }
            2 -> {
                val b1 = input[src++].toInt()
                val b2 = input[src].toInt()
                bytes[dst++] = map[b1 and 0xFF shr 2]
                bytes[dst++] = map[b1 and 0x03 shl 4 or (0xFF and b2 shr 4)]
                bytes[dst++] = map[b2 and 0x0F shl 2]
                bytes[dst] = '='.code.toByte()
            }
        }
        // Every output byte is ASCII, so decoding them as UTF-8 keeps them unchanged.
        return bytes.toByteString().utf8()
    }
}
