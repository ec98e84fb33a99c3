/*
 * Lists and rewrites the file paths that a Docker run configuration refers to, so that a path
 * change can be carried into the configuration. Handlers are registered on an extension point, and
 * each one covers one kind of path: the main source file, the secondary compose files, or the host
 * side of bind mounts. `getPaths` reports the paths a handler knows about. `replacePath` writes a
 * new path back into the deployment. The companion supplies helpers that scan and rewrite volume
 * options in both the structured bindings and the raw CLI option string.
 */
package com.intellij.docker.deployment

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.resolveFile
import com.intellij.docker.resolvePath
import com.intellij.docker.setManySourceFiles
import com.intellij.docker.setSourceFile
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.util.containers.addIfNotNull
import com.intellij.util.execution.ParametersListUtil
import java.io.File
import kotlin.io.path.absolutePathString

abstract class DockerRunConfigurationPathHandler {
  abstract fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String>

  abstract fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String)

  companion object {
    val EP_NAME = ExtensionPointName.create<DockerRunConfigurationPathHandler>("com.intellij.docker.runConfiguration.pathHandler")

    // Structured bindings change only where `hostPath` equals `oldPath` exactly. A CLI volume
    // argument changes when it starts with `oldPath`, and every occurrence inside it is replaced,
    // so "/a:/data" with "/a" to "/b" gives "/b:/data".
    fun DockerDeploymentConfiguration.replaceMountedPath(oldPath: String, newPath: String) {
      volumeBindings.forEach {
        if (it.hostPath == oldPath) {
          it.hostPath = newPath
        }
      }

      val newCli = mutableListOf<String>()
      var changed = false
      this.iterateCliVolumes { param, isVolume ->
        if (isVolume && param.startsWith(oldPath)) {
          newCli.add(param.replace(oldPath, newPath))
          changed = true
        } else {
          newCli.add(param)
        }
      }
      if (changed) {
        // The option string is rebuilt from the parsed arguments joined by single spaces, and only
        // when some argument changed, so an untouched string keeps its original text.
        this.runCliOptions = newCli.joinToString(" ")
      }
    }

    /**
     * Calls [handler] for every CLI option; `isVolume` is true when the option follows `-v` or `--volume`.
     */
    fun DockerDeploymentConfiguration.iterateCliVolumes(handler: (String, isVolume: Boolean) -> Unit) {
      // With no CLI options the handler is never called.
      val cliOptions = runCliOptions ?: return
      var nextIsVolume = false
      ParametersListUtil.parse(cliOptions).forEach { next ->
        handler.invoke(next, nextIsVolume)
        // The flag is updated after the call, so it marks the following argument: for "-v /a:/b",
        // "-v" gets false and "/a:/b" gets true.
        nextIsVolume = next == "-v" || next == "--volume"
      }
    }
  }

  class MainSourceFile : DockerRunConfigurationPathHandler() {
    override fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String> {
      // If the source path does not resolve, the list is empty.
      return listOfNotNull(
        resolvePath(project, dockerRunConfig.deployment.sourceFilePath)?.absolutePathString()
      )
    }

    override fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String) {
      if (newPath.isBlank()) return
      setSourceFile(project, dockerRunConfig.deployment, File(newPath))

      // The name is suggested after the new source is set, so it reflects the new file; a null
      // suggestion keeps the current name.
      DockerComposeDeploymentSourceType.getInstance()
        .suggestConfigurationName(dockerRunConfig.deployment)?.let {
          dockerRunConfig.runConfiguration.name = it
        }
    }

  }

  class SecondaryComposeFiles : DockerRunConfigurationPathHandler() {
    override fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String> {
      return dockerRunConfig.deployment.secondarySourceFiles
        .mapNotNull { resolvePath(project, it)?.absolutePathString() }
    }

    override fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String) {
      if (newPath.isBlank()) return
      val deployment = dockerRunConfig.deployment
      val newFilesList: MutableList<File> = mutableListOf()
      // The main source file goes first, then the secondaries in order, and the whole list is
      // written back together.
      newFilesList.addIfNotNull(getSourceFile(project, deployment))
      newFilesList.addAll(
        deployment.secondarySourceFiles.mapNotNull {
          // Entries are matched by exact string equality; other entries are resolved again, and
          // any that resolve to null are dropped.
          if (it == oldPath)
            File(newPath) else
            resolveFile(project, it)
        }
      )
      setManySourceFiles(project, deployment, newFilesList)
    }
  }

  class BindMounts : DockerRunConfigurationPathHandler() {
    override fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String> {
      val bindFolders: MutableList<String> = mutableListOf()

      bindFolders.addAll(dockerRunConfig.deployment.volumeBindings.mapNotNull { it.hostPath })
      dockerRunConfig.deployment.iterateCliVolumes { param, isVolume ->
        if (isVolume && param.contains(":")) {
          bindFolders.addIfNotNull(param.substringBefore(":"))
        }
      }
      return bindFolders
    }

    override fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String) {
      // Only an empty new path is ignored here, so a whitespace-only path is still applied.
      if (newPath.length > 0) {
        dockerRunConfig.deployment.replaceMountedPath(oldPath, newPath)
      }
    }
  }
}
