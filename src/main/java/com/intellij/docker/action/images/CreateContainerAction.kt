/*
 * Shows a popup for running a container from the selected image. The popup lists existing Docker
 * deployment run configurations that target the same server and image, followed by one item that
 * creates a new configuration. The action works out an optional tag and passes the project,
 * server, image ID and tag to the private Case helper, which builds the popup. Choosing an
 * existing entry executes it with the default run executor. Choosing the create item builds a
 * configuration from a template or a default and fires the deployment.
 */
package com.intellij.docker.action.images

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurationManager
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import com.intellij.ui.awt.RelativePoint
import java.awt.event.MouseEvent
import java.util.Optional
import javax.swing.Icon

internal class CreateContainerAction : ImageActionBase() {

  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    val project = e.project ?: return
    val optionalImageTag: String? = runtime
      .imageRepoTags
      .let { if (it.size == 1) it.firstOrNull() else null }
      ?.let { if("<none>:<none>" == it) null else it }

    val case = Case(project, runtime.context.server, runtime.id, optionalImageTag)
    val popup = case.createPopup()
    when (e.inputEvent) {
      is MouseEvent -> {
        val me = e.inputEvent as MouseEvent
        // Toolbar buttons anchor the popup at the mouse point. Clicks on other components and
        // non-mouse invocations fall back to the data-context position.
        if (me.component is ActionButton) {
          // show at the clicked toolbar button
          popup.show(RelativePoint(me as MouseEvent))
        }
        else {
          popup.showInBestPositionFor(e.dataContext)
        }
      }
      else -> popup.showInBestPositionFor(e.dataContext)
    }
  }

  private class Case(private val myProject: Project,
             private val myServer: RemoteServer<DockerCloudConfiguration>,
             private val myImageId: String,
             private val myOptionalImageTag: String?) {
    private val myCloudType: DockerCloudType = DockerCloudType.getInstance()

    fun createPopup(): ListPopup {
      val configurationManager = DeploymentConfigurationManager.getInstance(myProject)
      // A Ref holding null marks the create-new item; getTextFor and onChosen recognise it because
      // its value is empty.
      val CREATE_NEW = Ref<RunnerAndConfigurationSettings>()
      // Each configuration is cast to RunnerAndConfigurationSettings before matching. The
      // create-new sentinel is appended after the filter, so it is always the last item.
      val list = configurationManager.getDeploymentConfigurations(myCloudType)
        .filter { settings -> isForTheSameServerAndImage(settings as RunnerAndConfigurationSettings) }
        .map { Ref.create(it) } + listOf(CREATE_NEW)

      val theOnlyStep1 : BaseListPopupStep<Ref<RunnerAndConfigurationSettings>> = object
        : BaseListPopupStep<Ref<RunnerAndConfigurationSettings>>(
        DockerBundle.message("CreateContainerAction.popup.title"), list) {

        override fun getIconFor(value: Ref<RunnerAndConfigurationSettings>): Icon? = null

        override fun getTextFor(value: Ref<RunnerAndConfigurationSettings>): String =
          value.get()
            ?.name
            ?: DockerBundle.message("CreateContainerAction.popup.defaultAction")

        // The value is read before doFinalStep, so the deferred lambda captures the chosen
        // settings, or null for the create-new item.
        override fun onChosen(selectedValue: Ref<RunnerAndConfigurationSettings>, finalChoice: Boolean): PopupStep<*>? {
          val settings = selectedValue.get()
          return doFinalStep {
            if (settings != null) {
              ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
            }
            else {
              createAndRunImageConfiguration()
            }
          }
        }
      }

      // When no configuration matches, the create item becomes the default. The auto-selection
      // setting below lets the popup handle that lone choice before it is shown.
      if (list.size == 1) { // means only the create-new item
        theOnlyStep1.setDefaultOptionIndex(list.indexOf(CREATE_NEW))
      }

      return JBPopupFactory.getInstance()
        .createListPopup(theOnlyStep1)
        .apply { setHandleAutoSelectionBeforeShow(true) }
    }

    fun createAndRunImageConfiguration() {
      // create configuration from template
      val imageType = DockerImageDeploymentSourceType.getInstance()
      val imageSource = imageType.singletonSource
      val creator = DockerRunConfigurationCreator(myProject)
      // When the template yields null, the cloud type's default configuration for the image source
      // is used instead; either result is cast to DockerDeploymentConfiguration.
      val deploymentConfiguration = Optional.ofNullable(creator.createDeploymentConfigurationFromTemplate(imageType))
        .orElseGet { DockerCloudType.getInstance().createDeploymentConfigurator(myProject).createDefaultConfiguration(imageSource) } as DockerDeploymentConfiguration
      // The single tag is preferred, and the image ID is used only when there is no tag.
      deploymentConfiguration.setTheOnlyImageTag(myOptionalImageTag ?: myImageId)

      creator.setupAndFireDeployment(imageSource, deploymentConfiguration, myServer)
    }

    /**
     * A configuration matches when its server name equals this server's, its deployment source is
     * a Docker image source, and its single image entry names this image.
     */
    private fun isForTheSameServerAndImage(settings: RunnerAndConfigurationSettings) =
      (settings.configuration as DeployToServerRunConfiguration<*, *>).let { runConf ->
        StringUtil.equals(myServer.name, runConf.serverName)
        && runConf.deploymentSource != null
        && runConf.deploymentSource!!.type is DockerImageDeploymentSourceType
        && isForTheSameImage(runConf.deploymentConfiguration as DockerDeploymentConfiguration)
      }

    /**
     * A configuration with zero or several separate image tags never matches, because
     * getTheOnlyItem returns null and neither the non-null ID nor a non-null tag equals null. For
     * example, [abc] matches image ID abc.
     */
    private fun isForTheSameImage(configuration: DockerDeploymentConfiguration) =
      getTheOnlyItem(configuration.separateImageTags).let { thatIdOrTag ->
        myImageId == thatIdOrTag
        || (myOptionalImageTag != null && myOptionalImageTag == thatIdOrTag)
      }

    companion object {
      /**
       * @return the only value if array contains only one value, `null` otherwise
       */
      private fun getTheOnlyItem(items: Array<String>): String? =
        if (items.size == 1) items[0] else null
    }
  }
}
