package com.ads.sdk

import java.math.BigInteger

/** Bitcoin-alphabet Base58; leading zero bytes become leading '1's. */
object Base58Encoder {
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    fun encode(bytes: ByteArray): String {
        var n = BigInteger(1, bytes)
        val base = BigInteger.valueOf(58)
        val out = StringBuilder()
        while (n.signum() > 0) {
            val qr = n.divideAndRemainder(base)
            out.append(ALPHABET[qr[1].toInt()])
            n = qr[0]
        }
        for (b in bytes) {
            if (b.toInt() != 0) break
            out.append('1')
        }
        return out.reverse().toString()
    }
}
