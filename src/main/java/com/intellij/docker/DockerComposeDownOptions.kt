package com.intellij.docker

/**
 * The `docker compose down` settings of a compose deployment.
 */
interface DockerComposeDownOptions {
  var removeImagesOnComposeDown: DockerComposeRemoveImagesOnDown
  var removeOrphansOnComposeDown: Boolean
  var isRemoveVolumesOnComposeDown: Boolean

  fun makeCopy(): DockerComposeDownOptions
}

/**
 * Which images `down` removes: none, all the services use, or only those without a custom tag.
 */
enum class DockerComposeRemoveImagesOnDown {
  NONE, ALL, LOCAL
}

/**
 * Mutable holder for the compose "down" settings; by default nothing extra is removed.
 */
data class DockerComposeDownOptionsImpl(
  override var removeImagesOnComposeDown: DockerComposeRemoveImagesOnDown = DockerComposeRemoveImagesOnDown.NONE,
  override var removeOrphansOnComposeDown: Boolean = false,
  override var isRemoveVolumesOnComposeDown: Boolean = false,
) : DockerComposeDownOptions {
  override fun makeCopy(): DockerComposeDownOptions = copy()
}
