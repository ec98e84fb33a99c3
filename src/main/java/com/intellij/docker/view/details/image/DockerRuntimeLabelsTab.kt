/*
 * Shows a runtime's labels as a property table inside a details tab. The supplied producer is
 * called each time createComponent runs, so the table reflects the labels at that moment. A null
 * result from the producer gives an empty table.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerPropertiesRuntimeEditorBase
import com.intellij.docker.view.details.DockerTabManager
import javax.swing.JComponent

class DockerRuntimeLabelsTab<R : DockerRuntime>(
  tabManager: DockerTabManager,
  runtime: R,
  override val isClosable: Boolean = false,
  private val labelsProducer: (R) -> Map<String, String>?,
) : DockerDetailsTab<R>(tabManager, runtime, null) {
  override val title = DockerBundle.messagePointer("DockerRuntimeLabelsTab.tab.title")

  override fun createComponent(): JComponent = LabelsTableEditor(labels = labelsProducer(runtime) ?: emptyMap()).component

  override fun dispose() {}

  private class LabelsTableEditor(labels: Map<String, String>) :
    DockerPropertiesRuntimeEditorBase(DockerBundle.message("DockerRuntimeLabelsTab.tab.title")) {

    init {
      labels.forEach {
        // Rows follow the map's iteration order.
        addRow(it.key, it.value)
      }
    }
  }
}
