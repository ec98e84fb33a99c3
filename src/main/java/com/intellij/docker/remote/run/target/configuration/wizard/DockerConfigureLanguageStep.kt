package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.ui.components.JBLabel
import javax.swing.JComponent

/**
 * The last step: on finish the language runtime found on the image, if any, is added to the new target.
 */
open class DockerConfigureLanguageStep(model: DockerTargetWizardModel) : DockerTargetStepBase<DockerTargetWizardModel>("Language", model) {
  override fun createMainPanel(): JComponent = JBLabel(model.languageType?.displayName ?: "")

  override fun doCommit(commitType: CommitType?) {
    if (commitType == CommitType.Finish) {
      model.languageConfig?.let { model.subject.runtimes.addConfig(it) }
    }
  }

  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any = if (model.subject.values.buildNotPull) DockerTargetBuildImageStep.ID else DockerTargetPullImageStep.ID

  companion object {
    @JvmField
    val ID: Any = DockerConfigureLanguageStep::class.java
  }
}

/** The last step for a custom tool target. */
class DockerConfigureCustomToolStep(model: DockerTargetWizardModel) : DockerConfigureLanguageStep(model) {
  override fun getStepId(): Any = ID

  companion object {
    @JvmField
    val ID: Any = DockerConfigureCustomToolStep::class.java
  }
}
