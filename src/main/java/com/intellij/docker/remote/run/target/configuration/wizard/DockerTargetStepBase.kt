package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import java.awt.Cursor
import javax.swing.JComponent

/**
 * A step of a target wizard over the shared [model]; the component is made once by [createMainPanel] and commits go to
 * [doCommit].
 */
abstract class DockerTargetStepBase<M>(title: String, val model: M) : AbstractWizardStepEx(title) {
  private var mainPanel: JComponent? = null

  protected abstract fun createMainPanel(): JComponent

  protected abstract fun doCommit(commitType: CommitType?)

  override fun getComponent(): JComponent = mainPanel ?: createMainPanel().also { mainPanel = it }

  override fun commit(commitType: CommitType) = doCommit(commitType)

  /** Shows that the step is busy, with the wait cursor over its component. */
  protected fun setSpinningVisible(visible: Boolean) {
    mainPanel?.cursor = Cursor.getPredefinedCursor(if (visible) Cursor.WAIT_CURSOR else Cursor.DEFAULT_CURSOR)
  }

  /** Lets the wizard see a changed [isComplete]. */
  protected fun fireStateChanged() {
    mainPanel?.revalidate()
  }
}
