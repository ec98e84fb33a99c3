/*
 * Supplies the port-binding dialog for the add flow, starting from a fresh DockerPortBindingImpl,
 * with PortsConfigModifier applying the final list of bindings to the container config.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerPortBindingDialog
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class AddPortPerformer(
  applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
  listModel: DefaultListModel<DockerPortBinding>
) : AbstractAddElementActionPerformer<DockerPortBinding>(applyConfig, listModel, PortsConfigModifier()) {
  override fun showDialogAndGetResult(): DockerPortBinding? {
    // Whatever showAndGetResult yields is passed straight back, so a null result means no item is
    // added and no config is applied.
    return DockerPortBindingDialog(
      DockerPortBindingImpl(),
      DockerBundle.message("DockerContainerDashboardTab.recreate.container")
    ).showAndGetResult()
  }
}
