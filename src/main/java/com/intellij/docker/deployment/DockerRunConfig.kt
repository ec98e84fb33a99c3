/*
 * Gives typed access to Docker deploy run configurations, which are stored as generic run
 * settings. Wrapper casts the configuration of its settings on each access rather than keeping it,
 * so it follows whatever the settings hold. The companion's wrapIfDocker checks the types before a
 * Wrapper is built. dockerConfigs uses it to list the project's Docker configurations, narrowing
 * them first by deployment source type and then by source file.
 */
package com.intellij.docker.deployment

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.getSourceFile
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration

/**
 * A Docker deploy run configuration together with its deployment settings.
 */
interface DockerRunConfig {
  val runConfiguration: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>

  val deployment: DockerDeploymentConfiguration

  /**
   * Wraps the run settings of a Docker deploy run configuration.
   */
  class Wrapper(val settings: RunnerAndConfigurationSettings) : DockerRunConfig {
    /**
     * The type arguments are erased at run time, so this cast checks only the raw class;
     * wrapIfDocker checks the type of the deployment settings before a Wrapper is built.
     */
    @Suppress("UNCHECKED_CAST")
    val config: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>
      get() = settings.configuration as DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>

    val deploymentConfiguration: DockerDeploymentConfiguration
      get() = config.deploymentConfiguration

    override val runConfiguration: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>
      get() = config

    override val deployment: DockerDeploymentConfiguration
      get() = deploymentConfiguration

    /**
     * Both helpers pass the deployment settings, looked up afresh on each call, to the given
     * function.
     */
    fun <R> fromConfig(getter: (DockerDeploymentConfiguration) -> R): R = getter(deploymentConfiguration)

    fun applyToConfig(setter: (DockerDeploymentConfiguration) -> Unit) {
      setter(deploymentConfiguration)
    }

    companion object {
      /**
       * Null unless the settings hold a Docker deploy run configuration with deployment settings.
       */
      @JvmStatic
      fun wrapIfDocker(settings: RunnerAndConfigurationSettings): Wrapper? {
        @Suppress("UNCHECKED_CAST")
        val configuration = settings.configuration as? DeployToServerRunConfiguration<*, *> ?: return null
        // This check on the deployment settings, not on the type parameters of the run
        // configuration, is what lets the later unchecked casts hold.
        if (configuration.deploymentConfiguration !is DockerDeploymentConfiguration) return null
        return Wrapper(settings)
      }

      /**
       * The project's Docker run configurations deploying the given source type.
       */
      @JvmStatic
      fun dockerConfigs(project: Project, sourceType: DockerSingletonDeploymentSourceType): List<Wrapper> =
        RunManager.getInstance(project)
          .getConfigurationSettingsList(DockerCloudType.getRunConfigurationType())
          .mapNotNull { wrapIfDocker(it) }
          .filter { it.config.deploymentSource?.type == sourceType }

      /**
       * The project's Docker run configurations deploying the given source type from the given file.
       */
      @JvmStatic
      fun dockerConfigs(project: Project, file: VirtualFile, sourceType: DockerSingletonDeploymentSourceType): List<Wrapper> {
        // The file is converted once and then compared with each configuration's source file; a
        // configuration whose source file is null is left out.
        val ioFile = VfsUtilCore.virtualToIoFile(file)
        return dockerConfigs(project, sourceType).filter { wrapper ->
          getSourceFile(project, wrapper.deploymentConfiguration)?.let { FileUtil.filesEqual(it, ioFile) } == true
        }
      }
    }
  }
}
