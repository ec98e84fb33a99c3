/*
 * Edits one environment variable of a container. It plugs an edit dialog and a copy constructor
 * into the shared edit-element performer, and applies changes through EnvVarsConfigModifier.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.settings.DockerEnvVarConfigurable
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class EditEnvVarPerformer(applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
                                  listModel: DefaultListModel<DockerEnvVar>,
                                  element: DockerEnvVar)
  : AbstractEditElementActionPerformer<DockerEnvVar>(
  applyConfig,
  listModel,
  element,
  EnvVarsConfigModifier()) {

  /**
   * Casts to DockerEnvVarImpl, which the configurable needs, and returns the result of the edit
   * dialog.
   */
  override fun showDialogAndGet(element: DockerEnvVar): Boolean {
    return DockerEnvVarConfigurable(element as DockerEnvVarImpl).edit()
  }

  /**
   * The clone hook builds a new DockerEnvVarImpl from the given element.
   */
  override fun cloneElement(element: DockerEnvVar): DockerEnvVar {
    return DockerEnvVarImpl(element)
  }
}
