/*
 * Connects Docker to a daemon on a remote machine reached over SSH. The machine is chosen by the
 * id of a saved SSH configuration, which the editor stores in the cloud configuration's
 * contributed data and findSshConfig resolves at connection time. configureConnection checks the
 * SSH connection, then gives the agent sockets that run `docker system dial-stdio` on the remote
 * host. cliProcessCreator decides where each CLI process runs: direct runs and other commands run
 * on the host, while local docker binaries get environment variables pointing at a local TCP
 * forwarder that tunnels over SSH.
 */
package com.intellij.docker.ssh

import com.intellij.docker.DockerBinaryPathsProvider
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerSocketToTcpForwarder
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.client.ProcessBasedDummySocket
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.DockerConnectionConfigurator.ConfiguratorContext
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditors
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.updateBinaryPaths
import com.intellij.docker.utils.asyncOnExit
import com.intellij.docker.utils.logNonZeroExitCode
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.SettingsEditor
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.intellij.util.PathUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DockerSshConnectionConfigurator : DockerConnectionConfigurator {
  override val id = "DockerSshConnectionConfigurator"
  override val label: String
    get() = DockerBundle.message("DockerSshConnectionConfigurator.label")
  /**
   * The docker CLI runs from the local binary path with no extra environment variables.
   */
  override val dockerCliCreator: suspend (DockerCloudConfiguration) -> DockerCli
    get() = { config ->
      val cli = DockerBinaryPathsProvider.getInstanceAsync().getLocalDockerPath()
      DockerCliExecutor.create(config, cli, emptyMap())
    }
  override val dockerComposeCliCreator: suspend (DockerCloudConfiguration) -> CliExecutor
    get() = DockerSshConnectionConfiguratorDockerComposeCliCreatorClosure()
  override val cliProcessCreator: suspend (DockerCloudConfiguration, GeneralCommandLine) -> Process
    get() = creator@{ config: DockerCloudConfiguration, commandLine: GeneralCommandLine ->
      val sshConfig = config.findSshConfig()
      // DirectRun command lines are started on the SSH host unchanged.
      if (commandLine is CliExecutor.DirectRun) {
        sshConfig.startProcess(commandLine)
      }
      else {
        // Local docker commands reach the remote daemon through a TCP forwarder over SSH
        if (!commandLine.isDockerAuth && commandLine.exePath.contains("docker")) {
          // The forwarder gets its own child scope of the main Docker scope, and each connection
          // it forwards starts a new SSH process from the command it is given.
          val cs = DockerMainCoroutineScopeHolder.getInstance().getScope()
            .childScope("docker ssh socket to tcp forwarder")
          val forwarder = DockerSocketToTcpForwarder(cs) {
            sshConfig.startProcess(GeneralCommandLine(it))
          }
          val process = commandLine.withEnvironment(forwarder.connectionInfo.createEnvVars())
            .createProcess()
          // The forwarder is closed when the local process exits, so it lives only as long as that
          // command.
          process.asyncOnExit {
            forwarder.close()
          }
          return@creator process
        }
        // What remains, such as a credential helper, runs on the remote host, so the local path is
        // cut to a bare name: "/usr/local/bin/docker-credential-pass" becomes
        // "docker-credential-pass", and a trailing ".exe" is dropped first.
        commandLine.exePath = PathUtil.getFileName(commandLine.exePath.removeSuffix(".exe"))
        // The local environment is cleared so that local variables are not passed on to the remote
        // command.
        commandLine.environment.clear()
        sshConfig.startProcess(commandLine)
      }
    }

  override suspend fun createEditors(context: ConfiguratorContext): ContributedEditors {
    return ContributedEditors(MyEditor())
  }

  /**
   * Editors other than MyEditor always count as modified.
   */
  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    return when (editor) {
      is MyEditor -> editor.isModified(baseline)
      else -> true
    }
  }


  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? {
    val sshConfig = config.findSshConfig()
    // testConnection blocks, so it runs on the IO dispatcher; if it fails, no agent config is
    // returned.
    withContext(Dispatchers.IO) {
      sshConfig.testConnection()
    }
    val connectionBuilder = sshConfig.toConnectionBuilder()

    // Binary paths are refreshed before the socket factory below reads config.dockerExePath.
    config.updateBinaryPaths()

    // Each socket the agent opens runs dial-stdio over the same connection builder, and the remote
    // process's stdin and stdout carry the Docker API; a nonzero exit code is logged.
    return DockerAgentConfig.WithConnectionViaSocket {
      ProcessBasedDummySocket {
        connectionBuilder.execBuilder("${config.dockerExePath} system dial-stdio")
          .execute()
          .logNonZeroExitCode(logger)
      }
    }
  }

  /**
   * Throws IllegalStateException when no id is stored, and IllegalArgumentException when the id
   * matches no saved SSH config.
   */
  private fun DockerCloudConfiguration.findSshConfig(): SshConfig {
    val sshConfigId = contributedData?.get(SshConfigIdConfiguratorData)
    if (sshConfigId == null) error("SSH machine required")

    return SshConfigManager.getInstance(null).findConfigById(sshConfigId)
           ?: throw IllegalArgumentException("Failed to find SSH config with id '$sshConfigId'")
  }

  private class MyEditor : ContributedEditor() {
    /**
     * Lists application-level SSH configs and is loaded as soon as the editor is built.
     */
    private val sshConfigComboBox = SshConfigComboBox(null, this, SshConfigVisibility.App).apply {
      reload()
    }

    override fun createEditor() = sshConfigComboBox

    override fun isModified(config: DockerCloudConfiguration): Boolean {
      val data = config.contributedData ?: emptyMap()
      // When both the stored id and the selection are null, the editor counts as unmodified.
      return data[SshConfigIdConfiguratorData] != sshConfigComboBox.selectedPresentableId?.id
    }

    override fun resetEditorFrom(model: DockerCloudConfiguration) {
      val config = model.contributedData ?: emptyMap()
      sshConfigComboBox.select(
        SshConfigManager.getInstance(null)
          .findConfigById(config[SshConfigIdConfiguratorData])
      )
    }

    /**
     * Creates contributedData if it is absent; an empty selection removes the key instead of
     * storing null.
     */
    override fun applyEditorTo(model: DockerCloudConfiguration) {
      val id = sshConfigComboBox.selectedPresentableId?.id
      (model.contributedData ?: LinkedHashMap<String, String>().also { model.contributedData = it })
        .also { map ->
          if (id == null) map.remove(SshConfigIdConfiguratorData)
          else map[SshConfigIdConfiguratorData] = id
        }
    }
  }

  companion object {
    /**
     * Key under which the SSH config id is kept in contributedData.
     */
    private const val SshConfigIdConfiguratorData = "DockerSshConnectionConfigurator.SshConfigId"
    private val logger = logger<DockerSshConnectionConfigurator>()
  }
}

/**
 * A credential helper (docker-credential-x) runs on the SSH host itself, not through the forwarder.
 */
private val GeneralCommandLine.isDockerAuth: Boolean
  get() = PathUtil.getFileName(exePath).startsWith(DockerAuthProvider.HELPER_EXECUTABLE_PREFIX)
