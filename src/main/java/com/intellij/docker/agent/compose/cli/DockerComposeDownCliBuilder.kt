package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

/**
 * Builder for a `docker compose down` command line, which stops and removes the project's
 * containers and networks, and optionally its volumes, orphans and images.
 */
class DockerComposeDownCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeDownCliBuilder>() {

  /**
   * The `--rmi` value; the constant name is passed verbatim, and `none` omits the option.
   */
  @Suppress("EnumEntryName")
  enum class ImageKind {
    none, all, local
  }

  override val thisBuilder: DockerComposeDownCliBuilder
    get() = this

  private var removeVolumes: Boolean = false
  private var removeOrphans: Boolean = false
  private var removeImages: ImageKind = ImageKind.none

  fun withRemoveVolumes(removeVolumes: Boolean = true): DockerComposeDownCliBuilder {
    this.removeVolumes = removeVolumes
    return this
  }

  fun withRemoveOrphans(removeOrphans: Boolean = true): DockerComposeDownCliBuilder {
    this.removeOrphans = removeOrphans
    return this
  }

  fun withRemoveImages(removeImages: ImageKind): DockerComposeDownCliBuilder {
    this.removeImages = removeImages
    return this
  }

  override fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("down")
    if (removeVolumes) {
      commandLineBuilder.addParameter("--volumes")
    }
    if (removeOrphans) {
      commandLineBuilder.addParameter("--remove-orphans")
    }
    if (removeImages != ImageKind.none) {
      commandLineBuilder.addParameters("--rmi", removeImages.name)
    }
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    return commandLineBuilder
  }
}
