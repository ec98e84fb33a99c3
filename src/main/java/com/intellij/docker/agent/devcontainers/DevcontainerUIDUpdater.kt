/*
 * Builds an image from a devcontainer base image so that its user's UID and GID match the current
 * OS user. buildUidImage first reads the user settings from the devcontainer model and copies a
 * bundled Dockerfile into a temp file. It then names the target image by hashing the base image's
 * name. An image already carrying that name is reused; otherwise the image is built through the
 * docker CLI with build arguments, and the temp file is deleted after that build attempt. A
 * missing input at any step yields null.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.nullize
import java.io.File
import java.nio.file.Files

class DevcontainerUIDUpdater(private val agent: DockerAgent) {

  data class UIDImageData(val image: DockerAgentImage, val imageName: String)

  private data class UserData(
    val remoteUser: String,
    val imageUser: String,
    val uid: Int,
    val gid: Int
  )

  suspend fun buildUidImage(baseImage: DockerAgentImage, config: DevcontainerBuildConfig): UIDImageData? {
    /**
     * A null result here means no UID update is wanted, so no image is built.
     */
    val userData: UserData = getUserData(config.devcontainerJsonModel, baseImage.user) ?: return null
    val dockerFile: File = createTempDockerFile() ?: return null
    val baseImageName: String = getBaseImageName(baseImage)
    val uidImageName: String = getUidImageName(baseImageName)
    /**
     * Build arguments are computed only when no image with the derived name exists yet.
     */
    val uidImage: DockerAgentImage = getExisting(uidImageName) ?: createUIDImage(uidImageName, dockerFile,
                                                                                 getBuildArgs(baseImageName, userData)) ?: return null
    return UIDImageData(uidImage, uidImageName)
  }


  private fun getBaseImageName(baseImage: DockerAgentImage): String {
    // repo tags take precedence over repo digests; the image id is the fallback
    val names = baseImage.image.repoTags ?: baseImage.image.repoDigests ?: emptyArray()
    // When both arrays are empty, the image id is used as the name.
    return if (names.isNotEmpty()) names[0] else baseImage.imageId
  }

  private suspend fun getExisting(uidImageName: String): DockerAgentImage? =
    agent.findImageByIdOrTag(uidImageName).getOrNull()

  /**
   * MD5 is deterministic, so the same base name always produces the same tag, which lets
   * getExisting find a previously built image.
   */
  private fun getUidImageName(baseImageName: String) = "jb-${MD5.getHash(baseImageName)}-uid"

  private suspend fun getUserData(
    model: DevcontainerJsonModel,
    baseImageUser: String?
  ): UserData? {
    if (model.remoteUser == null && model.containerUser == null) return null
    // The value is compared with false so that an unset (null) setting still allows the update;
    // only an explicit false disables it.
    if (false == model.updateRemoteUserUID) return null
    val current = getOsUserID() ?: return null
    // An image without a user (the engine reports an empty one) is treated as running as root.
    val imageUser = baseImageUser.nullize() ?: "root"
    // Without a remoteUser the image user is used, so an image running as root with no remoteUser
    // needs no update.
    val remoteUser = model.remoteUser ?: imageUser
    if (remoteUser == "root") {
      // no need for UID update
      return null
    }
    return UserData(remoteUser, imageUser, current.uid, current.gid)
  }

  private fun createTempDockerFile(): File? {
    val stream = DevcontainerUIDUpdater::class.java.getResourceAsStream("/resources/updateUID.Dockerfile") ?: return null
    val text = stream.bufferedReader().use { it.readText() }
    // The temp file's directory is later passed as the build context.
    val tmpFilePath = Files.createTempFile(".", ".updateUID.Dockerfile")
    Files.write(tmpFilePath, text.toByteArray())
    return tmpFilePath.toFile()
  }

  private suspend fun createUIDImage(
    imageName: String,
    dockerFile: File,
    buildArgs: List<String>
  ): DockerAgentImage? {
    try {
      val dockerDeploymentConfig =
        DockerDeploymentConfig.FromFile(file = dockerFile, imageTags = arrayOf(imageName))
      val docker: Cli = agent.cliFacade.docker()
      //todo: timeout
      val buildResult: DockerImageBuilderResult =
        DockerCliImageBuilder.Default(
          docker, listOf("build", "--progress", "plain") + dockerDeploymentConfig.asDockerBuildCommandlineArgs() + buildArgs, emptyMap(),
          dockerFile.parentFile.path
        ).build()
      // The builder's reported tag is used for the lookup; the !! throws if no tag was reported.
      return agent.findImageByIdOrTag(buildResult.imageTag!!).getOrNull()
    }
    finally {
      // Runs whether the build succeeds or throws.
      dockerFile.delete()
    }
  }

  private fun getBuildArgs(baseImageName: String, userData: UserData): List<String> {
    // linkedMapOf keeps insertion order, so the arguments are emitted in the order listed.
    val map = linkedMapOf("BASE_IMAGE" to baseImageName,
                          "REMOTE_USER" to userData.remoteUser,
                          "NEW_UID" to userData.uid.toString(),
                          "NEW_GID" to userData.gid.toString(),
                          "IMAGE_USER" to userData.imageUser)
    return map.asBuildArgs()
  }

  /**
   * Each entry becomes two elements; for example, BASE_IMAGE mapped to ubuntu gives "--build-arg"
   * followed by "BASE_IMAGE=ubuntu".
   */
  private fun Map<String, String>.asBuildArgs(): List<String> = buildList {
    for (k in this@asBuildArgs.keys) {
      val v = this@asBuildArgs[k]
      add("--build-arg")
      add("$k=$v")
    }
  }
}
