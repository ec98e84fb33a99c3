/*
 * Connects Docker to a daemon inside a WSL distribution that the user picks. The editor lists the
 * installed distributions and stores the chosen one's msId under WSL_DISTRIBUTION_KEY in the
 * configuration's contributed data. configureConnection reads that id back and opens the API
 * through a wsl process running docker in that distribution. CLI processes also run in the
 * distribution, after Windows drive paths among their arguments are rewritten to /mnt paths.
 * Executable lookups reject any result under /mnt.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DefaultDockerCliConnection
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerCliConnectionHint
import com.intellij.docker.agent.client.ProcessBasedDummySocket
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.connection.DockerConnectionConfigurator.ConfiguratorContext
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditors
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.updateBinaryPaths
import com.intellij.docker.utils.ExternalToolException
import com.intellij.docker.utils.getWslDistribution
import com.intellij.docker.utils.which
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.wsl.WSLCommandLineOptions
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.util.PathMappingSettings
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

class DockerWslConnectionConfigurator : DockerConnectionConfigurator {

  companion object {
    const val ID: String = "DockerWslConnectionConfigurator"
    /**
     * Key in contributedData whose value is the selected distribution's msId; both the editor and
     * configureConnection use it.
     */
    const val WSL_DISTRIBUTION_KEY = "$ID.distribution"
  }

  override val id: String = ID

  override val label: String
    get() = DockerBundle.message("$ID.label")

  /**
   * The returned lambda changes the caller's commandLine in place: its Windows path arguments
   * become /mnt paths before the WSL patching. It fails with an error when no distribution is
   * found for the config.
   */
  override val cliProcessCreator: suspend (config: DockerCloudConfiguration, commandLine: GeneralCommandLine) -> Process
    get() = { config, commandLine ->
      val distribution = getWslDistribution(config) ?: error("Cannot find wsl distribution")
      remapWinPathsToWslPaths(commandLine)
      blockingContext {
        distribution.patchCommandLine(commandLine, null, WSLCommandLineOptions()).createProcess()
      }
    }

  /**
   * The lookup runs through config.cliProcessCreator, and any path it finds under /mnt/ is turned
   * into an ExternalToolException.
   */
  override val commandLocator: (suspend (config: DockerCloudConfiguration, command: String) -> String?)?
    get() = {
      config, command ->
      which(command) { CliExecutor(it, emptyMap(), config.cliProcessCreator) }
        .assertPathIsNotInWindowsMounts()
    }

  override val pathMapper: (config: DockerCloudConfiguration, project: Project?) -> PathMappingSettings
    get() = { config, project ->
      if (config.customConfiguratorId == ID) {
        DockerWslConnectionConfiguratorPathMapperClosure1x1()
      }
      else {
        error("Configurator ID is: ${config.customConfiguratorId} but should be $ID")
      }
    }

  override suspend fun createEditors(context: ConfiguratorContext): ContributedEditors? {
    // The installed-distributions future is awaited on the IO dispatcher.
    val distributions = withContext(Dispatchers.IO) {
      WslDistributionManager.getInstance().installedDistributionsFuture.await()
    }
    // Failing here guarantees MyEditor a non-empty list, which resetEditorFrom relies on when it
    // calls first().
    if (distributions.isEmpty()) throw RuntimeException("Can't find WSL distributions")
    return ContributedEditors(MyEditor(distributions))
  }

  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? {
    // A null result means there is nothing to configure: there is no contributed data or no stored
    // distribution.
    val contributedData = config.contributedData ?: return null
    val distribution = contributedData[WSL_DISTRIBUTION_KEY] ?: return null

    // Runs before the socket lambda reads config.dockerExePath.
    config.updateBinaryPaths()

    // The Docker API is tunneled through `docker system dial-stdio` running inside the distribution
    return DockerAgentConfig.WithConnectionViaSocket {
      ProcessBasedDummySocket {
        // Each socket start launches "wsl -d <msId> <dockerExePath> system dial-stdio"; for
        // example, "wsl -d Ubuntu /usr/bin/docker system dial-stdio".
        ProcessBuilder().command("wsl","-d",distribution, config.dockerExePath, "system", "dial-stdio").start()
      }
    }
  }

  override fun getDockerCliConnectionHint(config: DockerCloudConfiguration): DockerCliConnectionHint {
    return DefaultDockerCliConnection
  }

  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // Any editor other than MyEditor counts as modified.
    return (editor as? MyEditor)?.isModified(baseline) ?: true
  }

  private class MyEditor(private val distributions: List<WSLDistribution>) : ContributedEditor() {
    /**
     * Built on first access, without synchronization.
     */
    private val myDistributionComboBox: ComboBox<WSLDistribution> by lazy(LazyThreadSafetyMode.NONE) {
      ComboBox(DefaultComboBoxModel(distributions.toTypedArray()))
    }

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      val distributionId = s.contributedData?.get(WSL_DISTRIBUTION_KEY)
      // The stored msId is resolved through the distribution manager. With no stored id, the first
      // installed distribution is shown.
      myDistributionComboBox.selectedItem =
        (distributionId?.let { WslDistributionManager.getInstance().getOrCreateDistributionByMsId(it) } ?: distributions.first())
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      val selectedItem = myDistributionComboBox.selectedItem
      // With no selection, the configuration is left unchanged.
      if (selectedItem != null) {
        val selected = selectedItem as WSLDistribution
        // Only a distribution from the installed list is saved. If contributedData is null,
        // nothing is stored.
        if (selected in distributions) {
          val contributedData = s.contributedData
          contributedData?.put(WSL_DISTRIBUTION_KEY, selected.msId)
        }
        else {
          throw RuntimeConfigurationError(DockerBundle.message("$ID.distribution.error", selected))
        }
      }
    }

    override fun isModified(config: DockerCloudConfiguration): Boolean {
      val current = config.contributedData?.get(WSL_DISTRIBUTION_KEY)
      // The stored msId is compared with the selection's msId, so a null stored value and a null
      // selection count as unmodified.
      return current != (myDistributionComboBox.selectedItem as? WSLDistribution)?.msId
    }

    override fun createEditor(): JComponent = myDistributionComboBox
  }
}

/**
 * Group 1 is the drive letter and group 2 is the rest of the path; either slash may follow the
 * colon.
 */
private val WINDOWS_PATH = Regex("""^([A-Za-z]):[\\/](.*)$""")

/**
 * The path under which WSL mounts a Windows path (C:\a\b to /mnt/c/a/b), or null for other paths.
 */
internal fun toWslPath(path: String): String? {
  val match = WINDOWS_PATH.matchEntire(path) ?: return null
  val (drive, rest) = match.destructured
  // For example, "D:/x\y" becomes "/mnt/d/x/y" and "C:\" becomes "/mnt/c/". "C:" alone and
  // relative paths do not match, so they return null.
  return "/mnt/${drive.lowercase()}/" + rest.replace('\\', '/')
}

private fun remapWinPathsToWslPaths(commandLine: GeneralCommandLine) {
  // Arguments that are not drive paths pass through unchanged, and the order is kept.
  val params = commandLine.parametersList.list.map { toWslPath(it) ?: it }
  // The list is cleared and refilled because the rewritten values replace the old parameters
  // rather than being added to them.
  commandLine.parametersList.clearAll()
  commandLine.addParameters(params)
}

/**
 * A path under /mnt/ is a Windows executable seen through the drive mounts, not one installed in the
 * distribution.
 */
private fun String.assertPathIsNotInWindowsMounts(): String {
  // The message names the offending path.
  if (startsWith("/mnt/")) throw ExternalToolException(DockerBundle.message("DockerWslConnectionConfigurator.executable.in.windows.mount", this))
  return this
}
