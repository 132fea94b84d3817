/*
 * Hashes a string's UTF-8 bytes with MD5 and returns HexUtil's text form.
 */
package com.ads.sdk

import java.security.MessageDigest

object Md5Util {
    fun md5(s: String): String {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(s.toByteArray())
        return HexUtil.toHex(digest.digest())
    }
}
