/*
 * Adds devcontainer features to an image through two Docker builds. setupDockerFile first stages
 * each feature's cached files and a generated wrapper script in a new temp directory. It builds a
 * scratch image from that directory, named by a hash of the devcontainer directory and the feature
 * refs. It then writes a dockerfile into the devcontainer directory that starts from the given
 * image, copies the staged files out of the scratch image, sets environment variables and runs
 * each wrapper as root. cleanup deletes that written dockerfile.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.util.MD5
import org.apache.commons.io.FileUtils
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.CoroutineContext

class DevcontainerFeatureBuilder(
  private val image: DockerAgentImage,
  private val devcontainerDir: Path,
  private val agent: DockerAgent,
  config: DevcontainerBuildConfig,
  private val proxy: DevcontainerDataExchangeProxy,
) {
  private val model: DevcontainerJsonModel = config.devcontainerJsonModel

  /**
   * Set by createBaseImageFiles; every later path under the temp directory is built from it, so it
   * must run first.
   */
  private var tempPath: Path? = null
  /**
   * Remembered so that cleanup can delete the generated dockerfile.
   */
  private var substitutedDockerFile: Path? = null

  constructor(
    image: DockerAgentImage,
    devcontainerDir: Path,
    coroutineContext: CoroutineContext,
    agent: DockerAgent,
    config: DevcontainerBuildConfig,
  ) : this(image, devcontainerDir, agent, config, DevcontainerDataExchangeProxy.RemoteProxy(DevcontainerDataExchangeProxy.getCurrMessagesPrinter(coroutineContext)))

  suspend fun setupDockerFile(): Path? {
    // With no features, no files or images are created and null is returned.
    if (model.featureSet?.features.isNullOrEmpty()) {
      return null
    }

    // build base image with features
    createBaseImageFiles()
    val baseImageDockerFile = Path.of(tempPath.toString(), BASE_DOCKERFILE).toFile()
    val baseImageName = getBaseImageName()
    createImage(baseImageName, baseImageDockerFile)

    // The final dockerfile starts from the original image, referenced by its first repo tag, else
    // its first digest, else its id.
    val baseImageRef = image.image.let { it.repoTags?.firstOrNull() ?: it.repoDigests?.firstOrNull() ?: it.id }
    return createSubstitutedDockerFile(baseImageRef)
  }

  fun cleanup() {
    substitutedDockerFile?.let { Files.deleteIfExists(it) }
  }

  /**
   * Deterministic for the same directory and feature list, so the name used to tag the scratch
   * image matches the later COPY --from reference.
   */
  private fun getBaseImageName() =
    "$BASE_IMAGE_PREFIX-" + MD5.getHash(buildString {
      append(devcontainerDir.toString())
      model.featureSet?.features?.forEach { f ->
        append(f.ref)
      }
    })

  private suspend fun createImage(imageName: String, dockerFile: File) {
    this.proxy.printer.printInfo(DockerAgentBundle.message("devcontainers.feature.creating.base.image", imageName))
    val deploymentConfig = DockerDeploymentConfig.FromFile(dockerFile, false, null, null, null, arrayOf(imageName), null)
    val cli = agent.cliFacade.docker()
    val imageBuilder = DockerCliImageBuilder.Default(
      cli,
      listOf("build") + deploymentConfig.asDockerBuildCommandlineArgs(),
      emptyMap(),
      dockerFile.parentFile.path
    )
    imageBuilder.build()
  }

  private fun createBaseImageFiles() {
    tempPath = Files.createTempDirectory("devcontainer-features-image-temp-")
    model.featureSet?.features?.forEach { createFeatureFiles(it) }
    createBaseDockerfile()
  }

  private fun createFeatureFiles(f: DevcontainerFeature) {
    val cachePath: String? = f.cachePath
    // A feature without cached data or without install.sh is reported and skipped, and the rest
    // are still staged.
    if (cachePath == null) {
      this.proxy.printer.printError(DockerAgentBundle.message("devcontainers.feature.installation.data.not.found", f.ref.id))
      return
    }
    val destPath = Path.of(tempPath.toString(), f.featureFolderName)
    FileUtils.forceMkdir(destPath.toFile())
    val installScript = Path.of(cachePath.toString(), "install.sh")
    if (!Files.exists(installScript)) {
      this.proxy.printer.printError(DockerAgentBundle.message("devcontainers.feature.install.script.is.missing", f.ref.id))
      return
    }
    // Copies the whole cache directory, not only install.sh, so any files the script uses travel
    // with it.
    FileUtils.copyDirectory(File(cachePath.toString()), destPath.toFile())
    createInstallScriptWrapper(f, destPath)
  }

  private fun createBaseDockerfile() {
    val content = buildString {
      appendLine("FROM scratch")
      // keep all features in /tmp dir and unpack them in the final build
      append("COPY . $FEATURE_SETUP_DIR")
    }
    val fd: Path = Path.of(tempPath.toString(), BASE_DOCKERFILE)
    Files.write(fd, content.toByteArray())
  }

  private fun createInstallScriptWrapper(f: DevcontainerFeature, destPath: Path) {
    val wrapperFileName = Path.of(destPath.toString(), WRAPPER_SCRIPT)
    val wrapperContent = buildString {
      appendLine("echo Installing ${f.config.id} feature...")
      f.featureEnv?.forEach {
        // Single-quoted so the shell takes the value literally; see quoteShellValue.
        appendLine("export ${it.name}=${quoteShellValue("${it.value}")}")
      }
      appendLine("chmod +x ./install.sh")
      append("./install.sh")
    }
    Files.write(wrapperFileName, wrapperContent.toByteArray())
  }

  /**
   * Closes the quote, emits an escaped quote and reopens it: it's becomes 'it'\''s'.
   */
  private fun quoteShellValue(value: String): String =
    "'" + value.replace("'", "'\\''") + "'"

  private fun getExtendedDockerContent(): String {
    return buildString {
      // unpack everything and setup the env
      appendLine("COPY --from=${getBaseImageName()} $FEATURE_SETUP_DIR $FEATURE_SETUP_DIR/")
      model.containerEnv?.let { appendLine(it.asDockerfileEnvs()) }
      getUserEnv(model)?.let { appendLine(it.asDockerfileEnvs()) }
      for (f in model.featureSet?.features ?: emptyList()) {
        val featureSetupDir = "$FEATURE_SETUP_DIR/${f.featureFolderName}"
        appendLine()
        f.config.containerEnv?.let { appendLine(it.asDockerfileEnvs()) }
        // Each feature's environment is set before its RUN so that install.sh sees it.
        appendLine("USER root")
        // The cd is required because the wrapper runs ./install.sh relative to the current
        // directory.
        append("""
        RUN chmod -R 0755 $featureSetupDir \
        && cd $featureSetupDir \
        && chmod +x ./$WRAPPER_SCRIPT \
        && ./$WRAPPER_SCRIPT
      """.trimIndent())
      }
    }
  }

  private fun createSubstitutedDockerFile(baseImageName: String): Path {
    val path = Path.of(devcontainerDir.toString(), ".features.temp.dockerfile")
    val content = buildString {
      appendLine("FROM $baseImageName")
      append(getExtendedDockerContent())
    }
    Files.write(path, content.toByteArray())
    substitutedDockerFile = path
    return path
  }

  companion object {
    const val WRAPPER_SCRIPT: String = "devcontainer-feature-setup.sh"
    const val FEATURE_SETUP_DIR: String = "/tmp/jb-devcontainer-features"
    const val BASE_DOCKERFILE: String = "Dockerfile.features"
    const val BASE_IMAGE_PREFIX: String = "jb-devcontainer-features"
  }
}
