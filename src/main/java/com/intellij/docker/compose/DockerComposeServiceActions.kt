/*
 * Builds the run actions offered for a Docker Compose file: actions for existing matching run
 * configurations first, then actions that create a new configuration or run a temporary one.
 * createActions collects compose configurations for the file, or for the whole project when file
 * is null. It keeps only those on the given server when one is set, applies the subclass's
 * configsFilter, and passes the same filtered list to createFirstGroup and then createSecondGroup.
 * ForSingleService narrows configurations and new actions to one named service, while
 * ForAllServices keeps only configurations with an empty service list.
 */
package com.intellij.docker.compose

import com.intellij.docker.ConfigureNewRunConfig
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.FireAsTemporaryRunConfigAction
import com.intellij.docker.RunConfigActionBase
import com.intellij.docker.RunExistingRunConfig
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.allServersExceptKnowns
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Creates run actions for Docker Compose run configurations of a compose file
 * (existing configurations first, then actions to create or fire new ones)
 */
abstract class DockerComposeServiceActions @JvmOverloads constructor(
  protected val helper: DockerRunConfigurationCreator,
  protected val project: Project,
  protected val file: VirtualFile?,
  protected val server: RemoteServer<DockerCloudConfiguration>? = null // If we are creating action for a particular docker server
) {
  protected open fun createFirstGroup(configs: List<DockerRunConfig.Wrapper>): List<RunExistingRunConfig> = configs.map { runConfig ->
    RunExistingRunConfig(helper, runConfig)
  }

  /**
   * With no fixed server, this offers one "configure new" action if no Docker servers are
   * registered, otherwise one temporary-run action per server returned by allServersExceptKnowns.
   * With a fixed server, it adds a temporary-run action only when no matching config exists, so a
   * server with two matching configs yields an empty second group.
   */
  protected open fun createSecondGroup(configs: List<DockerRunConfig.Wrapper>): List<AnAction> {
    val secondGroup: MutableList<AnAction> = mutableListOf()
    if (server == null) {
      val accounts = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
      if (accounts.isEmpty()) {
        secondGroup += ConfigureNewRunConfig(helper, file, COMPOSE, null).withDockerIcon()
      }
      else {
        // Run as a temporary config on each server that has no run config yet
        val otherServers = configs.allServersExceptKnowns()
        for (otherServer in otherServers) {
          secondGroup += FireAsTemporaryRunConfigAction(helper, file, COMPOSE, otherServer)
        }
      }
    }
    else {
      if (configs.isEmpty()) {
        // A run config for this server doesn't exist
        secondGroup += FireAsTemporaryRunConfigAction(helper, file, COMPOSE, server)
      }
    }
    return secondGroup
  }

  /**
   * Called after the server-name filter, so subclasses only decide which service lists they
   * accept.
   */
  protected abstract fun configsFilter(config: DockerRunConfig.Wrapper): Boolean

  fun createActions(): List<AnAction> {
    // First we try to find Docker compose configurations
    val allConfigs = if (file == null) DockerRunConfig.Wrapper.dockerConfigs(project, COMPOSE)
    else DockerRunConfig.Wrapper.dockerConfigs(project, file, COMPOSE)
    // Servers are matched by name, so a config whose serverName differs from server.name is
    // dropped before configsFilter runs.
    val matchingConfigs = allConfigs
      .filter { server == null || it.config.serverName == server.name }
      .filter { configsFilter(it) }
    val firstGroup = createFirstGroup(matchingConfigs)
    val secondGroup = createSecondGroup(matchingConfigs)
    return combineGroups(firstGroup, secondGroup)
  }

  class ForSingleService @JvmOverloads constructor(private val service: String,
                                                   helper: DockerRunConfigurationCreator,
                                                   file: VirtualFile,
                                                   server: RemoteServer<DockerCloudConfiguration>? = null) : DockerComposeServiceActions(helper, helper.project, file, server) {

    /**
     * This accepts a config only when its service list is non-empty and every entry equals this
     * service. For service "web", ["web"] and ["web","web"] pass, while [] and ["web","db"] fail.
     */
    override fun configsFilter(config: DockerRunConfig.Wrapper): Boolean {
      val services = config.deploymentConfiguration.services
      return services.isNotEmpty() && services.all { it == service }
    }

    /**
     * first() throws on an empty list, so this relies on configsFilter having rejected empty
     * service lists before the configs arrive here.
     */
    override fun createFirstGroup(configs: List<DockerRunConfig.Wrapper>): List<RunExistingRunConfig> {
      configs.forEach {
        if (it.deploymentConfiguration.services.first() != service) {
          // Rewriting the stored service list changes the existing run configuration itself, not a
          // copy held by the action.
          it.deploymentConfiguration.services = mutableListOf(service)
        }
      }
      return super.createFirstGroup(configs)
    }

    /**
     * This follows the same branching as the base createSecondGroup but builds actions that are
     * limited to this one service.
     */
    override fun createSecondGroup(configs: List<DockerRunConfig.Wrapper>): List<AnAction> {
      val secondGroup: MutableList<AnAction> = mutableListOf()
      if (server == null) {
        val accounts = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
        if (accounts.isEmpty()) {
          secondGroup += ConfigureServiceRunConfig(helper, file, service, null).withDockerIcon()
        }
        else {
          // Run as a temporary config on each server that has no run config yet
          val otherServers = configs.allServersExceptKnowns()
          for (otherServer in otherServers) {
            secondGroup += UpOneServiceAsTemporaryAction(helper, file, service, otherServer)
          }
        }
      }
      else {
        if (configs.isEmpty()) {
          // A run config for this server doesn't exist
          secondGroup += UpOneServiceAsTemporaryAction(helper, file, service, server)
        }
      }
      return secondGroup
    }

    /**
     * After the base customization, this narrows the new run configuration to the one service and
     * may rename it.
     */
    private class ConfigureServiceRunConfig(helper: DockerRunConfigurationCreator, sourceFile: VirtualFile?,
                                            private val service: String,
                                            docker: RemoteServer<DockerCloudConfiguration>?
    ) : ConfigureNewRunConfig(helper, sourceFile, COMPOSE, docker) {
      override fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {
        super.customize(runConfigWrapper)
        setupOneComposeService(runConfigWrapper, service)
      }
    }

    private class UpOneServiceAsTemporaryAction(helper: DockerRunConfigurationCreator,
                                                sourceFile: VirtualFile?,
                                                private val service: String,
                                                docker: RemoteServer<DockerCloudConfiguration>
    ) :
      FireAsTemporaryRunConfigAction(helper, sourceFile, COMPOSE, docker) {
      /**
       * The action text includes the target server's name, so several temporary-run actions in one
       * menu can be told apart.
       */
      init {
        templatePresentation.setText(DockerBundle.messagePointer("DockerComposeActions.UpOneServiceAsTemporaryAction.text", docker.name))
      }

      /**
       * A null wrapper leaves nothing to customize, so the call is skipped.
       */
      override fun customize(runConfigWrapper: DockerRunConfig.Wrapper?) {
        runConfigWrapper?.let { setupOneComposeService(it, service) }
      }
    }

    companion object {
      private fun setupOneComposeService(wrapper: DockerRunConfig.Wrapper, service: String) {
        val deployConfig = wrapper.deploymentConfiguration
        // Replacing the list leaves exactly one entry even if it held other services.
        deployConfig.services = listOf(service)
        // The run configuration is renamed only when the source type suggests a non-null name;
        // otherwise the name it already has stays.
        COMPOSE.suggestConfigurationName(deployConfig)?.let { wrapper.settings.name = it }
      }
    }
  }

  class ForAllServices @JvmOverloads constructor(helper: DockerRunConfigurationCreator,
                                                 file: VirtualFile?,
                                                 server: RemoteServer<DockerCloudConfiguration>? = null) : DockerComposeServiceActions(helper, helper.project, file, server) {
    /**
     * An empty service list is the only case accepted here, which is exactly the case
     * ForSingleService rejects, so the two filters never accept the same config.
     */
    override fun configsFilter(config: DockerRunConfig.Wrapper): Boolean = config.deploymentConfiguration.services.isEmpty()
  }

  companion object {
    /**
     * One shared source type instance is used for every config lookup and every action created
     * here.
     */
    private val COMPOSE: DockerComposeDeploymentSourceType = DockerComposeDeploymentSourceType.getInstance()

    /**
     * This returns the same action so it can be set up and added in one += expression.
     */
    private fun RunConfigActionBase.withDockerIcon(): RunConfigActionBase {
      this.templatePresentation.setIcon(DockerIcons.Docker)
      return this
    }

    private fun combineGroups(first: List<AnAction>, second: List<AnAction>): List<AnAction> {
      return buildList {
        addAll(first)
        // A separator is added only between two non-empty groups: one existing config plus one
        // temporary action gives three entries, while an empty first group gives just the second
        // group.
        if (first.isNotEmpty() && second.isNotEmpty()) {
          add(Separator())
        }
        addAll(second)
      }
    }
  }
}
