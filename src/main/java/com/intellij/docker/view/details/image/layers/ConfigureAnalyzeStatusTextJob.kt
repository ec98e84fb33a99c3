/*
 * Runs the image layer analysis as a cancellable background task and puts the result into the tab.
 * While it runs, the status text shows an analyzing message. The analyzer is asked for the layers,
 * and IDE file types decide which files count as text. On success the tab's flag, cache and table
 * are updated, and sorting and selection change on the EDT. On failure the tab resets the status
 * text.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.ui.StatusText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConfigureAnalyzeStatusTextJob(private val tab: DockerImageLayersTab,
                                            private val runtime: DockerImageRuntime,
                                            private val statusText: StatusText) {
  suspend fun run() {
    val myProject = tab.project
    val progressTitle = DockerBundle.message("DockerImageLayersTab.analyzing.task", runtime.presentableName)
    withBackgroundProgress(
      myProject,
      progressTitle,
      cancellable = true
    ) {
      try {
        statusText.text = DockerBundle.message("DockerImageLayersTab.analyzing")
        val fileTypeManager = FileTypeManagerEx.getInstanceEx()
        val layersAnalyzer = DockerImageLayersAnalyzer(runtime.context.agent, runtime.agentApplication)
        // The filter passes a file name only when the IDE file type registered for it is not
        // binary.
        val layers = layersAnalyzer.analyze { fileName: String ->
          val fileType = fileTypeManager.getFileTypeByFileName(fileName)
          !fileType.isBinary
        }
        tab.myAnalyzingWasPerformed = true
        // The cached detail components describe the old layer list, so they are dropped before the
        // table gets the new items.
        tab.myDetailsComponentsCache.clear()
        tab.myLayersTable.listTableModel.items = layers
        withContext(Dispatchers.EDT) {
          // Sort keys are cleared so the table shows the analyzer's order and the first layer is
          // in the top row before it is selected.
          tab.myLayersTable.rowSorter.sortKeys = emptyList()
          tab.myLayersTable.setSelection(layers.subList(0, 1))
        }
      }
      catch (ex: Exception) {
        // Failures are only logged at info level; the tab then sets the status text up again for
        // this runtime.
        logger.info(ex)
        tab.configureAnalyzeStatusText(statusText, runtime)
      }
    }
  }
}
