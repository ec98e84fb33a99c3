/*
 * Shows the inspection data of a Docker image, volume, network or container as pretty-printed JSON
 * in a details tab of the runtime. update runs on a background thread and shows the action only
 * for those four runtime kinds, each with its own description. actionPerformed asks the runtime
 * for its inspect output within ten seconds, reformats it and hands it to ShowAsJsonConsumer. If
 * that step ends in an exception, it falls back to inspectJson. The consumer reuses an existing
 * tab with the same title instead of opening another.
 */
package com.intellij.docker.action

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.cli.inspect
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.EditorTextFieldTab
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import kotlinx.coroutines.withTimeout
import java.time.Duration

class DockerInspectAction : DockerRuntimeAsyncAction() {
  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val runtime: DockerRuntime? = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java)
    if (runtime != null) {
      when (runtime) {
        is DockerImageRuntime -> {
          presentation.setEnabledAndVisible(true)
          presentation.setDescription(DockerBundle.message("InspectDockerAction.description.image"))
        }
        is DockerVolumeRuntime -> {
          presentation.setEnabledAndVisible(true)
          presentation.setDescription(DockerBundle.message("InspectDockerAction.description.volume"))
        }
        is DockerNetworkRuntime -> {
          presentation.setEnabledAndVisible(true)
          presentation.setDescription(DockerBundle.message("InspectDockerAction.description.network"))
        }
        is DockerApplicationRuntime -> {
          presentation.setEnabledAndVisible(true)
          presentation.setDescription(DockerBundle.message("InspectDockerAction.description.container"))
        }
        else -> {
          presentation.setEnabledAndVisible(false)
        }
      }
    }
    else {
      presentation.setEnabledAndVisible(false)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // A target that is not a physical runtime ends the action silently.
    val runtime = ServiceViewActionUtils.getTarget(e, DockerPhysicalRuntime::class.java) as? DockerPhysicalRuntime<*> ?: return

    val result = safeCatching {
      // Ten seconds becomes 10000 ms; if inspect runs longer, withTimeout cancels it with an
      // exception.
      val json = withTimeout(Duration.ofSeconds(10).toMillis()) {
        runtime.inspect("json .")
      }
      val mapper = ObjectMapper()
      val tabTitle = DockerBundle.message("InspectDockerAction.tab.title")
      val consumer = ShowAsJsonConsumer(project, runtime, tabTitle)
      try {
        // Parsing to a tree and writing it back re-indents the output, so compact text like
        // {"a":1} becomes multi-line indented JSON.
        val preparedJson = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(json))
        consumer.showAsJsonEditor(preparedJson)
      }
      catch (e: JsonProcessingException) {
        // A parse error is only logged here and not rethrown, so the block still succeeds and the
        // fallback below does not run.
        LOG.error(e)
      }
    }

    // On success there is nothing more to do; the exception value itself is not used further.
    val exception = result.exceptionOrNull() ?: return

    // Falls back to the old way of doing the json inspection.
    val json = runtime.inspectJson().awaitOnIO()
    val tabTitle = DockerBundle.message("InspectDockerAction.tab.title")
    val consumer = ShowAsJsonConsumer(project, runtime, tabTitle)
    // The fallback text is shown as returned, without the pretty-printing step.
    consumer.showAsJsonEditor(json!!)
  }

  class ShowAsJsonConsumer(
    private val project: Project,
    private val runtime: DockerPhysicalRuntime<*>,
    private val tabTitle: String,
  ) {
    fun showAsJsonEditor(preparedText: String) {
      // Once the project is disposed, nothing is shown.
      if (project.isDisposed) return

      val tabManager = runtime.tabManager
      // Tabs are matched by title, so a repeated inspect replaces the text of the same tab and
      // brings it to the front.
      val existingTab = tabManager.findTab(::isMatchingTab) as EditorTextFieldTab?
      if (existingTab != null) {
        existingTab.setEditorText(preparedText)
        tabManager.selectContent(existingTab.content)
      }
      else {
        val tab = EditorTextFieldTab(tabManager, runtime, { tabTitle }, findEditorLanguage(), true) { editorSettings ->
          editorSettings.setLineNumbersShown(true)
          editorSettings.setFoldingOutlineShown(true)
        }
        tab.setEditorText(preparedText)
        tabManager.addTab(tab)
        tabManager.selectContent(tab.content)
      }
    }

    private fun isMatchingTab(tab: DockerDetailsTab<*>): Boolean {
      // Both the tab type and its current title must match; a tab of another type with the same
      // title is not reused.
      return tab is EditorTextFieldTab && tab.title.get() == tabTitle
    }

    companion object {
      private fun findEditorLanguage(): Language {
        // When no language with the ID JSON is registered, the editor falls back to plain text.
        return Language.findLanguageByID("JSON") ?: PlainTextLanguage.INSTANCE
      }
    }

  }

  companion object {
    private val LOG: Logger = Logger.getInstance(DockerInspectAction::class.java)
  }
}
