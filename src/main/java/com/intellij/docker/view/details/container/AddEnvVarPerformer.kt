/*
 * Supplies the environment-variable dialog for the add flow, with EnvVarsConfigModifier writing
 * the resulting list into the container config.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.settings.DockerEnvVarConfigurable
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal class AddEnvVarPerformer(
  applyConfig: ((CreateContainerCmd) -> Unit) -> CompletableFuture<Unit>,
  listModel: DefaultListModel<DockerEnvVar>
) : AbstractAddElementActionPerformer<DockerEnvVar>(applyConfig, listModel, EnvVarsConfigModifier()) {
  override fun showDialogAndGetResult(): DockerEnvVar? {
    val item = DockerEnvVarImpl()
    // The instance handed to the configurable is the one returned on a true result; returning null
    // makes the base class add nothing.
    if (DockerEnvVarConfigurable(item).edit()) {
      return item
    }
    return null
  }
}
