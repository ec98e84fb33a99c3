package com.intellij.docker.view.details

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

/**
 * An editor of a runtime's properties, titled [title].
 */
abstract class DockerRuntimeEditorBase(@Nls val title: String) {
  /**
   * Help topic of the editor's component, none by default.
   */
  @NonNls
  open val contextHelpId: String? = null
}
