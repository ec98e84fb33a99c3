/*
 * Edits one port binding of a container. It supplies a binding dialog and a copy constructor to
 * the shared edit-element performer, and applies changes through PortsConfigModifier.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerPortBindingDialog
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class EditPortPerformer(applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
                                listModel: DefaultListModel<DockerPortBinding>,
                                element: DockerPortBinding)
  : AbstractEditElementActionPerformer<DockerPortBinding>(
  applyConfig,
  listModel,
  element,
  PortsConfigModifier()) {

  /**
   * Opens the port binding dialog on the Impl instance, passing the recreate-container message,
   * and returns true when the user confirms.
   */
  override fun showDialogAndGet(element: DockerPortBinding): Boolean {
    return DockerPortBindingDialog(element as DockerPortBindingImpl, DockerBundle.message("DockerContainerDashboardTab.recreate.container")).showAndGet()
  }

  /**
   * Builds a new DockerPortBindingImpl from the element for the base class's clone hook.
   */
  override fun cloneElement(element: DockerPortBinding): DockerPortBinding {
    return DockerPortBindingImpl(element)
  }
}
