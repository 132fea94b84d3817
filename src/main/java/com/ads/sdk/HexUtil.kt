package com.ads.sdk

/**
 * e.g. bytes 10 and -1 give "0aff".
 */
object HexUtil {
    /** Lower-case hex, two digits a byte. */
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
