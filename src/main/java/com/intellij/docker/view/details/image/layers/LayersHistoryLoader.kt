/*
 * Loads the image's history through the Docker CLI, then on the EDT builds the layers tab layout
 * and fills its table. The vertical splitter holds the layers table above a placeholder for layer
 * details. The horizontal splitter pairs that with a panel whose empty text the tab sets up for
 * the analysis.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.openapi.application.EDT
import com.intellij.ui.components.JBPanelWithEmptyText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LayersHistoryLoader(private val cli: DockerCli,
                                  private val tab: DockerImageLayersTab) {

  suspend fun run() {
    // The CLI call runs in the caller's coroutine context; only the UI work below switches to the
    // EDT.
    val history = cli.history(tab.runtime.id)
    withContext(Dispatchers.EDT) {
      tab.myVerticalSplitter.firstComponent = DockerImageLayersTab.createLayersTablePanel(tab.myLayersTable)
      tab.myVerticalSplitter.secondComponent =
        JBPanelWithEmptyText().apply {
          emptyText.text = DockerBundle.message("DockerImageLayersTab.status.layer.not.selected1")
        }.withoutBorder().withBackground(DockerImageLayersTab.backgroundColor)

      tab.myHorizontalSplitter.firstComponent = tab.myVerticalSplitter
      tab.myHorizontalSplitter.secondComponent =
        JBPanelWithEmptyText().apply {
          tab.configureAnalyzeStatusText(emptyText, tab.runtime)
        }.withoutBorder().withBackground(DockerImageLayersTab.backgroundColor)

      // History entries become layer rows through the analyzer's mapToLayers extension, so the
      // table has content before any analysis.
      val layers = with(DockerImageLayersAnalyzer) { history.mapToLayers() }
      tab.myLayersTable.listTableModel.items = layers

      // The selection listener is installed after the items are set, so filling the table does not
      // fire it.
      with(tab) { myLayersTable.installSelectionListener() }
    }
  }
}
