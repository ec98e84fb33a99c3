/*
 * Supplies the volume-binding dialog for the add flow, passing it the cloud configuration and the
 * current bindings. VolumesConfigModifier then writes the updated list into the container config.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerVolumeBindingDialog
import java.util.Collections
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class AddVolumePerformer(
  applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
  private val listModel: DefaultListModel<DockerVolumeBinding>, private val config: DockerCloudConfiguration
) : AbstractAddElementActionPerformer<DockerVolumeBinding>(applyConfig, listModel, VolumesConfigModifier()) {
  override fun showDialogAndGetResult(): DockerVolumeBinding? {
    return DockerVolumeBindingDialog(
      DockerVolumeBindingImpl(),
      config,
      Collections.list(listModel.elements()),
      DockerBundle.message("DockerContainerDashboardTab.recreate.container")
    ).showAndGet()
  }
}
