/*
 * Shows the first wizard step, whose panel is a Docker target configurable bound to the model's
 * subject in wizard mode. Committing the step applies that panel to the subject. The buildNotPull
 * value read afterwards then chooses whether the build or the pull step comes next.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.remote.run.target.configuration.DockerTargetConfigurable
import javax.swing.JComponent

/** The server and image of the new target. */
class DockerTargetMainStep(model: DockerTargetWizardModel) : DockerTargetStepBase<DockerTargetWizardModel>("Docker", model) {
  private val configurable = DockerTargetConfigurable(model.project, model.subject, model.languageType, null, DockerTargetConfigurable.Place.WIZARD)

  override fun createMainPanel(): JComponent = configurable.createPanel()

  override fun doCommit(commitType: CommitType?) {
    configurable.apply()
  }

  override fun getStepId(): Any = ID

  override fun getNextStepId(): Any = if (model.subject.values.buildNotPull) DockerTargetBuildImageStep.ID else DockerTargetPullImageStep.ID

  companion object {
    @JvmField
    val ID: Any = DockerTargetMainStep::class.java
  }
}
