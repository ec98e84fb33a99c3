/*
 * Hashes a string's UTF-8 bytes with MD5 into hex, with leading zeros dropped.
 */
package com.intellij.docker.agent.util

import java.math.BigInteger
import java.security.MessageDigest

object MD5 {
  fun getHash(s: String): String {
    val md5 = MessageDigest.getInstance("MD5")
    return BigInteger(1, md5.digest(s.toByteArray())).toString(16)
  }
}
