/*
 * Edits one volume binding of a container. It supplies a binding dialog and a copy constructor to
 * the shared edit-element performer, and applies changes through VolumesConfigModifier. The list
 * model and cloud configuration are kept as fields because the dialog needs them.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerVolumeBindingDialog
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class EditVolumePerformer(applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
                                  private val listModel: DefaultListModel<DockerVolumeBinding>,
                                  element: DockerVolumeBinding,
                                  private val config: DockerCloudConfiguration)
  : AbstractEditElementActionPerformer<DockerVolumeBinding>(
  applyConfig,
  listModel,
  element,
  VolumesConfigModifier()) {

  /**
   * The dialog gets the Impl instance, the configuration, a snapshot of every binding now in the
   * list and the recreate-container message. Any non-null dialog result counts as confirmed.
   */
  override fun showDialogAndGet(element: DockerVolumeBinding): Boolean {
    return DockerVolumeBindingDialog(element as DockerVolumeBindingImpl, config,
                                     listModel.elements().toList(),
                                     DockerBundle.message("DockerContainerDashboardTab.recreate.container")).showAndGet() != null
  }

  /**
   * Builds a new DockerVolumeBindingImpl from the element for the base class's clone hook.
   */
  override fun cloneElement(element: DockerVolumeBinding): DockerVolumeBinding {
    return DockerVolumeBindingImpl(element)
  }
}
