/*
 * Shows a read-only, greyed-out preview of the command built from the current configuration, as a
 * fragment that the user can toggle in the run configuration editor. When the editor resets, the
 * fragment refills the field through the caller-supplied producer. When it applies, it stores
 * whether the field is visible into showCommandPreview. updatePreview can also be called directly;
 * it does nothing while the field is hidden.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.util.RecursionManager
import com.intellij.util.ui.NamedColorUtil

internal class DockerPreviewFragments(
  private val previewProducer: (DockerDeploymentConfiguration) -> List<String>
) {

  /**
   * The label is disabled as well as the field, so the whole row reads as inactive text rather
   * than editable input.
   */
  private val myPreviewField: LabeledComponent<DockerCommandPreviewField> = DockerCommandPreviewField()
    .apply {
      isEditable = false
      foreground = NamedColorUtil.getInactiveTextColor()
    }.wrapToLabeledComponent(message("DockerPreviewFragments.preview.label")).also {
      it.label.isEnabled = false
    }

  fun createFragments(builder: FragmentsBuilder<DockerDeploymentConfiguration>): SettingsEditor<*> =
    builder.group(
      "docker.image.showPreview.group",
      message("DockerPreviewFragments.group.preview")
    ) {
      group = message("DockerPreviewFragments.group.preview")
      children = {
        fragment(
          "docker.image.showPreview",
          myPreviewField
        ) {
          name = message("DockerPreviewFragments.preview.action.text")
          reset = { s, _ -> updatePreview(s) }
          // Visibility is the only state written back; the preview text itself is never stored in
          // the configuration.
          apply = { m, ui -> m.showCommandPreview = ui.isVisible }
          // Only a flag equal to true shows the fragment; any other value keeps it hidden.
          isVisible = { s -> s.showCommandPreview == true }
          actionHint = message("DockerPreviewFragments.preview.action.description")
        }
      }
    }.withDynamicAnchorRecompute()

  internal fun updatePreview(settings: DockerDeploymentConfiguration) {
    // A hidden preview skips the producer call entirely, so a shown field must be refreshed again
    // after it becomes visible.
    if (!myPreviewField.isVisible) return
    // Keyed on this instance, a nested call made while the producer is still running is skipped
    // instead of recursing.
    RecursionManager.doPreventingRecursion(this, false) {
      val allLines = previewProducer(settings)
      myPreviewField.component.setSplittedText(allLines)
    }
  }
}
