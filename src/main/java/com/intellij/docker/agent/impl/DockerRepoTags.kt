/*
 * Normalizes Docker image references into a valid form by sanitizing and lowercasing the namespace
 * and each repository segment, sanitizing any custom tag, and dropping a digest that doesn't match
 * an algorithm:hex pattern.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerRepoTag
import java.util.Locale

/**
 * Matches an algorithm name, a colon and at least 64 lowercase hex digits, e.g. "sha256:" followed
 * by 64 hex characters.
 */
private val DIGEST_REGEXP = Regex("[A-Za-z][A-Za-z0-9]*(?:[-_+.][A-Za-z][A-Za-z0-9]*)*[:][0-9a-f]{64,}")

fun validDockerRepoTagFromString(reference: String): DockerRepoTag {
  return DockerRepoTag.fromString(reference).toValidDockerRepoTag()
}

fun isValidRepoTag(reference: String): Boolean {
  return DockerRepoTag.fromString(reference).isValidReferenceFormat
}

fun DockerRepoTag.toValidDockerRepoTag(): DockerRepoTag {
  val validTag = this.clone()
  namespace?.let { validTag.namespace = it.toValidLowerCasePiece() }
  // Each slash-separated segment is cleaned on its own, so the slashes between segments are kept.
  validTag.repository = simpleRepositoryName.split("/").map { it.toValidLowerCasePiece() }.joinToString("/")
  if (hasCustomTag()) {
    // A blank tag becomes null instead of an empty tag.
    validTag.tag = tagNotNull.ifBlank { null }?.toValidTagPiece()
  }
  digest?.let {
    if (it.isNotBlank() && !DIGEST_REGEXP.matches(it)) {
      validTag.digest = null
    }
  }
  return validTag
}

private fun String.toValidTagPiece(): String {
  // Example: "My Tag!!" becomes "My_Tag__", collapsing delimiter runs gives "My_Tag_", and
  // removing the trailing underscore gives "My_Tag".
  var result = replace("[^\\w.-]".toRegex(), "_")
  result = result.replace("($DELIMITER)$DELIMITER*".toRegex(), "$1")
  return result.removeSuffix("_")
}

/**
 * Locale.ENGLISH keeps the lowercasing independent of the default locale.
 */
private fun String.toValidLowerCasePiece() = toValidTagPiece().lowercase(Locale.ENGLISH)

const val DELIMITER = "[\\-_.]"
