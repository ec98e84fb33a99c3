package com.intellij.docker

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.annotations.Nls
import java.util.function.Supplier

/**
 * An action on a Docker run configuration; performing it runs [execute], which callers may also
 * invoke directly.
 */
abstract class RunConfigActionBase(
  protected val helper: DockerRunConfigurationCreator,
  text: Supplier<@Nls String>,
) : DumbAwareAction(text) {

  abstract fun execute()

  override fun actionPerformed(e: AnActionEvent) {
    execute()
  }
}
