/*
 * First wizard step: it shows the Compose target settings panel for the wizard's configuration,
 * writes it back on commit, and leads to the build step.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.remote.compose.target.DockerComposeTargetConfigurable
import javax.swing.JComponent

/** The server, files and service of the new target. */
class DockerComposeTargetMainStep(model: DockerComposeTargetWizardModel) : DockerComposeTargetStepBase(model) {
  private val configurable = DockerComposeTargetConfigurable(model.project, model.subject)

  override fun createMainPanel(): JComponent = configurable.createPanel()

  override fun doCommit(commitType: CommitType?) {
    // Every commit, not only Finish, writes the panel into model.subject, so later steps see the
    // chosen server, files and service.
    configurable.apply()
  }

  override fun getStepId(): Any = ID

  override fun getNextStepId(): Any = DockerComposeTargetBuildStep.ID

  companion object {
    @JvmField
    val ID: Any = DockerComposeTargetMainStep::class.java
  }
}
