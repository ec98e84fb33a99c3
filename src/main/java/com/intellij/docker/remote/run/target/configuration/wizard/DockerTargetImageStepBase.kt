/*
 * Runs the image preparation for the new Docker target as a wizard step. Entering the step starts
 * a background coroutine that calls prepareEnvironment on a request built from the model's runtime
 * and subject. Each progress line and any failure message is appended to a read-only text area on
 * the UI thread. When the request ends, whether it succeeded or failed, the UI thread hides the
 * busy cursor, marks the step finished and notifies the wizard, which then lets the user move on
 * to the language or custom tool step.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.remote.run.target.DockerRemoteRequest
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.components.JBScrollPane
import javax.swing.JTextArea
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.swing.JComponent

/**
 * Builds or pulls the image of the new target on entering the step, printing progress; the step completes when that ends.
 */
abstract class DockerTargetImageStepBase(title: String, model: DockerTargetWizardModel) : DockerTargetStepBase<DockerTargetWizardModel>(title, model) {
  private val output = JTextArea().apply { isEditable = false }
  private var finished = false

  /**
   * This runs each time the step is entered, so finished is reset and a fresh build or pull starts
   * every time.
   */
  override fun _init() {
    super._init()
    finished = false
    setSpinningVisible(true)
    val modality = ModalityState.current()
    DockerMainCoroutineScopeHolder.getInstance().createChildScope().launch(Dispatchers.IO) {
      val indicator = object : TargetProgressIndicator {
        override fun addSystemLine(message: String) = print(message + "\n")
      }
      // A failure is logged and printed rather than rethrown, so the step still becomes complete.
      runCatching { DockerRemoteRequest(model.getDockerRuntime(), model.subject).prepareEnvironment(indicator) }
        .onFailure { LOG.warn(it); print((it.message ?: it.toString()) + "\n") }
      // This is posted with the modality captured on entry, so it can run while the modal wizard
      // is showing.
      ApplicationManager.getApplication().invokeLater({
        setSpinningVisible(false)
        finished = true
        fireStateChanged()
      }, modality)
    }
  }

  private fun print(text: String) {
    ApplicationManager.getApplication().invokeLater { output.append(text) }
  }

  override fun createMainPanel(): JComponent = JBScrollPane(output)

  override fun doCommit(commitType: CommitType?) {
  }

  override fun isComplete(): Boolean = finished

  override fun getPreviousStepId(): Any = DockerTargetMainStep.ID

  override fun getNextStepId(): Any = if (model.isCustomToolConfiguration) DockerConfigureCustomToolStep.ID else DockerConfigureLanguageStep.ID

  companion object {
    private val LOG = logger<DockerTargetImageStepBase>()
  }
}

class DockerTargetBuildImageStep(model: DockerTargetWizardModel) : DockerTargetImageStepBase("Build image", model) {
  override fun getStepId(): Any = ID

  companion object {
    @JvmField
    val ID: Any = DockerTargetBuildImageStep::class.java
  }
}

class DockerTargetPullImageStep(model: DockerTargetWizardModel) : DockerTargetImageStepBase("Pull image", model) {
  override fun getStepId(): Any = ID

  companion object {
    @JvmField
    val ID: Any = DockerTargetPullImageStep::class.java
  }
}
