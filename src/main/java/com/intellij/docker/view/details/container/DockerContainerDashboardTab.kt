/*
 * Shows a container's environment variables, port bindings and volume bindings as three editable
 * list segments and keeps the source run configuration in step with each edit. onRefreshTab
 * reloads the three list models from the container info. Each add, edit or remove action hands a
 * model and an applyConfig closure to a performer, and the performer's callback rewrites the
 * matching list in the run configuration named by the container's source-run-configuration label.
 * applyConfig raises containerIsInUpdate while runtime.updateContainer runs, so refreshes that
 * arrive during an update leave the models untouched.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.agent.util.getDockerPortBindings
import com.intellij.docker.agent.util.getEnvVars
import com.intellij.docker.agent.util.getVolumeBindings
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.docker.utils.exceptionallyAsyncOnEdt
import com.intellij.docker.utils.getDockerRunConfigs
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.addStandardEditAction
import com.intellij.docker.view.details.addStandardRemoveAction
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.ide.BrowserUtil
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.newEditor.SettingsDialog
import com.intellij.ui.SimpleTextAttributes
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

private val DEFAULT_HOST: String = "0.0.0.0"

/**
 * Shows the configurable in a modal SettingsDialog with no project and returns showAndGet's
 * result, which is true only when the dialog is closed with OK.
 */
@Suppress("DialogTitleCapitalization")
internal fun Configurable.edit(): Boolean {
  return object : SettingsDialog(null, ShowSettingsUtilImpl.createDimensionKey(this), this, false, false) {
    init {
      // The OK button label comes from the DockerContainerDashboardTab.recreate.container bundle
      // message instead of the default text.
      setOKButtonText(DockerBundle.message("DockerContainerDashboardTab.recreate.container"))
    }
  }.showAndGet()
}

internal class DockerContainerDashboardTab(
  tabManager: DockerTabManager,
  runtime: DockerApplicationRuntime,
  preferredPosition: Int? = null,
) : DockerAbstractDashboardTab<DockerApplicationRuntime>(tabManager, runtime, preferredPosition) {
  /**
   * Rows of the environment segment; refilled by onRefreshTab and also handed to the env-var
   * performers, as portsModel and volumesModel are to theirs.
   */
  private val environmentsModel = DefaultListModel<DockerEnvVar>()

  private val portsModel = DefaultListModel<DockerPortBinding>()

  private val volumesModel = DefaultListModel<DockerVolumeBinding>()

  /**
   * Set by applyConfig for the length of a container update and read by onRefreshTab; it is
   * volatile because future callbacks, which may run on another thread, clear it.
   */
  @Volatile
  private var containerIsInUpdate: Boolean = false

  /**
   * Builds one scrollable area with three segments in the order environment, ports, volumes; each
   * segment has a grayed header carrying an add action, and a renderer that gives every row edit
   * and remove actions.
   */
  override fun createScaffold(): Scaffold {
    return Scaffold {
      scrollableSegment {
        // Define environments segment
        segment(environmentsModel) {
          this.textFragment {
            this.append(DockerBundle.message("DockerContainerDashboardTab.segment.env.var"), SimpleTextAttributes.GRAYED_ATTRIBUTES)

            this.appendStandardAddAction {
              // The closure lets the performer call this tab's applyConfig. The callback appends
              // the new variable, which must be a DockerEnvVarImpl for the cast, to the envVars of
              // the first run configuration with the labelled name; nothing changes when the label
              // is absent or no name matches.
              AddEnvVarPerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x1x1x1x1(this@DockerContainerDashboardTab),
                                 environmentsModel).performAndRun { newEnvVar ->
                // modify env vars in config
                runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
                  getDockerRunConfigs(project).firstOrNull { it.config.name == config }?.let { deployConfig ->
                    deployConfig.deploymentConfiguration.envVars =
                      (deployConfig.deploymentConfiguration.envVars + newEnvVar as DockerEnvVarImpl).toMutableList()
                  }
                }
              }
            }
          }
          // Copies a row as name=value, e.g. name PATH and value /usr/bin give PATH=/usr/bin.
          this.copyDataProvider = { "${it.name}=${it.value}" }
          this.cellRenderer = { env ->
            append(env.name)
            append(" = ${env.value}", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            addStandardEditAction {
              // Every configured entry equal to the old variable is dropped and the new one
              // appended, so with envVars [A, B], editing B gives [A, B2] but editing A gives [B,
              // A2].
              EditEnvVarPerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x1x3x1x1(this@DockerContainerDashboardTab),
                                  environmentsModel, env)
                .performAndRun { newEnvVar ->
                  // modify env vars in config
                  runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
                    getDockerRunConfigs(project).firstOrNull { it.config.name == config }?.let { deployConfig ->
                      deployConfig.deploymentConfiguration.envVars =
                        (deployConfig.deploymentConfiguration.envVars.filter { it != env }.toMutableList() + newEnvVar as DockerEnvVarImpl).toMutableList()
                    }
                  }
                }
            }
            this.addStandardRemoveAction {
              // Filtering removes every configured entry equal to this variable, so two equal
              // entries both disappear.
              RemoveElementActionPerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x1x3x2x1(this@DockerContainerDashboardTab),
                                           environmentsModel,
                                           env,
                                           EnvVarsConfigModifier()
              ).performAndRun {
                // modify env vars in config
                runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
                  getDockerRunConfigs(project).firstOrNull { it.config.name == config }?.let { deployConfig ->
                    deployConfig.deploymentConfiguration.envVars =
                      (deployConfig.deploymentConfiguration.envVars.filter { it != env }).toMutableList()
                  }
                }
              }
            }
          }
        }
        // Define ports segment
        segment(portsModel) {
          this.textFragment {
            this.append(DockerBundle.message("DockerContainerDashboardTab.segment.ports"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            this.appendStandardAddAction {
              // Port callbacks don't patch in the edited binding; overridePortsInRunConfig
              // replaces the whole configured list with what the container info reports.
              AddPortPerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x2x1x1x1(this@DockerContainerDashboardTab),
                               portsModel).performAndRun {
                this@DockerContainerDashboardTab.overridePortsInRunConfig()
              }
            }
          }
          this.copyDataProvider = { "${it.hostIp ?: "0.0.0.0"}:${it.hostPort}:${it.containerPort}/${it.protocol}" }
          this.cellRenderer = {
            val ifHostIp = it.hostIp ?: "0.0.0.0"
            append("$ifHostIp:${it.hostPort}", SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
              BrowserUtil.browse("https://${if (ifHostIp == "0.0.0.0") "localhost" else ifHostIp}:${it.hostPort}/")
            }
            append(":${it.containerPort}/${it.protocol}")

            addStandardEditAction {
              EditPortPerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x2x3x2x1(this@DockerContainerDashboardTab),
                                portsModel, it)
                .performAndRun {
                  this@DockerContainerDashboardTab.overridePortsInRunConfig()
                }
            }
            this.addStandardRemoveAction {
              RemoveElementActionPerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x2x3x3x1(this@DockerContainerDashboardTab),
                                           portsModel,
                                           it,
                                           PortsConfigModifier()
              ).performAndRun {
                this@DockerContainerDashboardTab.overridePortsInRunConfig()
              }
            }
          }
        }
        // Define volumes segment
        segment(volumesModel) {
          this.textFragment {
            this.append(DockerBundle.message("DockerContainerDashboardTab.segment.volumes"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            this.appendStandardAddAction {
              // Volume performers also receive the runtime's server configuration; the callback
              // appends the new binding, which must be a DockerVolumeBindingImpl, to the
              // configured volumeBindings.
              AddVolumePerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x3x1x1x1(this@DockerContainerDashboardTab),
                                 volumesModel, runtime.context.serverConfiguration)
                .performAndRun { vol ->
                  // modify volume bindings in config
                  runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
                    getDockerRunConfigs(project).firstOrNull {
                      it.config.name == config
                    }?.let { deployConfig ->
                      deployConfig.deploymentConfiguration.volumeBindings =
                        (deployConfig.deploymentConfiguration.volumeBindings + vol as DockerVolumeBindingImpl).toMutableList()
                    }
                  }
                }
            }
          }
          // Copies a row as hostPath:containerPath, with :ro added for read-only bindings, e.g.
          // /data:/srv/data:ro.
          this.copyDataProvider = { "${it.hostPath}:${it.containerPath}${if (it.isReadOnly) ":ro" else ""}" }
          // Read-only bindings show " : ro" followed by the grayed read-only label; writable ones
          // show only the grayed read-and-write label.
          this.cellRenderer = { volume ->
            this.append("${volume.hostPath} : ${volume.containerPath}")
            if (volume.isReadOnly) {
              this.append(" : ro".asNlsSafe())
              this.appendSpace()
              this.append(DockerBundle.message("DockerContainerDashboardTab.port.read.only"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
            else {
              this.appendSpace()
              this.append(DockerBundle.message("DockerContainerDashboardTab.port.read.and.write"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
            addStandardEditAction {
              // Same replacement as for env vars: entries equal to the old volume are removed and
              // the new binding goes to the end.
              EditVolumePerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x3x3x1x1(this@DockerContainerDashboardTab),
                                  volumesModel, volume, runtime.context.serverConfiguration)
                .performAndRun { vol ->
                  // modify volume bindings in config
                  runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
                    getDockerRunConfigs(project).firstOrNull {
                      it.config.name == config
                    }?.let { deployConfig ->
                      deployConfig.deploymentConfiguration.volumeBindings =
                        (deployConfig.deploymentConfiguration.volumeBindings.filter { it != volume }.toMutableList() + vol as DockerVolumeBindingImpl).toMutableList()
                    }
                  }
                }
            }
            this.addStandardRemoveAction {
              // Every configured entry equal to this volume is removed.
              RemoveElementActionPerformer(DockerContainerDashboardTabCreateScaffoldClosure1x1x3x3x2x1(this@DockerContainerDashboardTab),
                                           volumesModel, volume, VolumesConfigModifier())
                .performAndRun {
                  // modify volume bindings in config
                  runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
                    getDockerRunConfigs(project).firstOrNull {
                      it.config.name == config
                    }?.let { deployConfig ->
                      deployConfig.deploymentConfiguration.volumeBindings =
                        (deployConfig.deploymentConfiguration.volumeBindings.filter { it != volume }.toMutableList())
                    }
                  }
                }
            }
          }
        }
      }
    }
  }

  /**
   * Rebuilds all three models from the container's current info; selected is not consulted, and
   * during an update the early return keeps the models as they are until a later refresh.
   */
  override fun onRefreshTab(selected: Boolean) {
    // don't change this tab contents if we are in update of the container
    if (containerIsInUpdate)
      return

    // Clearing first ensures the models hold only what the latest info reports, never a mix with
    // earlier rows.
    environmentsModel.clear()
    portsModel.clear()
    volumesModel.clear()

    val containerInfo = runtime.agentContainer.info

    // A null info or a null extractor result gives an empty list, so that segment shows no rows.
    environmentsModel.addAll(containerInfo?.getEnvVars()?.toList() ?: listOf())
    portsModel.addAll(containerInfo?.getDockerPortBindings()?.toList() ?: listOf())
    volumesModel.addAll(containerInfo?.getVolumeBindings()?.toList() ?: listOf())
  }

  private fun modifyRunConfig(func: (config: DockerDeploymentConfiguration) -> Unit) {
    runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
      getDockerRunConfigs(project).firstOrNull { it.config.name == config }?.let { deployConfig ->
        func(deployConfig.deploymentConfiguration)
      }
    }
  }

  /**
   * Reads the container info at call time and makes it the run configuration's port list; nothing
   * changes when the label is missing or names no run configuration.
   */
  private fun overridePortsInRunConfig() {
    val containerInfo = runtime.agentContainer.info
    // set ports to config
    runtime.agentContainer.containerLabels["com.intellij.docker.source.run.configuration"]?.let { config ->
      getDockerRunConfigs(project).firstOrNull { it.config.name == config }?.let { deployConfig ->
        if (containerInfo != null) {
          // Available bindings replace the configured ones, each cast to DockerPortBindingImpl;
          // the return inside the inline let exits the whole function and skips the clearing
          // below.
          containerInfo.getDockerPortBindings()?.let {
            deployConfig.deploymentConfiguration.portBindings = it.map { binding -> binding as DockerPortBindingImpl }.toMutableList()
            return
          }
        }
        // unable to retrieve bindings from container -> just clear old bindings
        deployConfig.deploymentConfiguration.portBindings = mutableListOf()
      }
    }
  }

  /**
   * Runs runtime.updateContainer with the given CreateContainerCmd modifier and returns the
   * resulting future; the flag is set before the call and cleared on success and on failure alike.
   */
  internal fun applyConfig(modifyConfig: CreateContainerCmd.() -> Unit): CompletableFuture<Unit> {
    // don't react on container refreshes while we are updating the contents of the container
    containerIsInUpdate = true
    return runtime.updateContainer(modifyConfig)
      .thenApply {
        containerIsInUpdate = false
      }
      .exceptionallyAsyncOnEdt {
        // Without this reset, a failed update would make every later onRefreshTab return early.
        containerIsInUpdate = false

        logger<DockerContainerDashboardTab>().warn(it)
        // Failures from dependent stages may arrive wrapped, so the notification shows the cause
        // when present and the exception itself otherwise.
        dockerErrorNotification(it.cause ?: it, runtime.project)
      }
  }
}
