package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.ui.components.JBLabel
import javax.swing.JComponent

/**
 * The last step: on finish the introspected language runtime, if any, is added to the new target.
 */
open class DockerComposeConfigureLanguageStep(model: DockerComposeTargetWizardModel) : DockerComposeTargetStepBase(model) {
  override fun createMainPanel(): JComponent = JBLabel(model.languageType?.displayName ?: "")

  override fun doCommit(commitType: CommitType?) {
    if (commitType == CommitType.Finish) {
      model.getLanguageConfigForIntrospection()?.let { model.subject.runtimes.addConfig(it) }
    }
  }

  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any = DockerComposeTargetBuildStep.ID

  companion object {
    @JvmField
    val ID: Any = DockerComposeConfigureLanguageStep::class.java
  }
}

/** The last step for a custom tool target. */
class DockerComposeConfigureCustomToolStep(model: DockerComposeTargetWizardModel) : DockerComposeConfigureLanguageStep(model) {
  override fun getStepId(): Any = ID

  companion object {
    @JvmField
    val ID: Any = DockerComposeConfigureCustomToolStep::class.java
  }
}
