/*
 * Merges the logs of every container in a compose application into one console, prefixing each
 * line with its container's name. A message bus listener, connected for the tab's lifetime, marks
 * the tab stale when a container event concerns one of the application's containers. The flag
 * starts true, so the first refresh builds the console. onRefreshTab rebuilds only when the tab is
 * stale and containers exist. It then opens a log stream per container, turns each name prefix
 * into a link that selects that container, and attaches the new console.
 */
package com.intellij.docker.view.details.compose

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.details.DockerAbstractDashboardTab
import com.intellij.docker.view.details.DockerConsoleHolder
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.project.DumbAware
import com.intellij.util.messages.MessageBusConnection
import kotlin.math.max

internal class DockerComposeProjectDashboardTab(tabManager: DockerTabManager,
                                       runtime: ComposeApplicationRuntime) : DockerLoggingHandlerTab<ComposeApplicationRuntime>(
  tabManager,
  runtime,
  DockerAbstractDashboardTab.TITLE,
  false) {

  private val myBusConnection: MessageBusConnection = runtime.project.messageBus.connect(this)

  /**
   * Set by the bus listener and read and cleared by onRefreshTab, which may run on different
   * threads.
   */
  @Volatile
  private var myShouldUpdate = true

  init {
    myBusConnection.subscribe(DockerServerRuntime.EVENTS_TOPIC, object : DockerServerRuntime.DockerServerListener {
      override fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent) {
        // Ignores events from other Docker connections and events that are not about containers.
        if (docker.runtimesManager == runtime.context.runtimesManager && event is DockerEvent.Container) {
          val hasContainer = runtime.serviceRuntimes.asSequence()
            .flatMap(ComposeServiceRuntime::containers)
            .map(DockerApplicationRuntime::id).contains(event.elementId)

          if (hasContainer) {
            myShouldUpdate = true
          }
        }
      }
    })
  }


  override fun onRefreshTab(selected: Boolean) {
    val containers = runtime.serviceRuntimes.flatMap(ComposeServiceRuntime::containers)
    if (myShouldUpdate && containers.isNotEmpty()) {
      myShouldUpdate = false

      // Divides the total budget among the containers, within 500 to 5000 lines each: 4 containers
      // get 5000, 100 get max(200, 500) = 500, and 2 get 10000, capped to 5000.
      val tail = max(MAX_LINES_READ / containers.size, MIN_LINES).coerceAtMost(MAX_LINES_PER_CONTAINER)
      val pipes = containers.map { it to it.showLog(false, tail) }

      val consoleHolder = DockerConsoleHolder.Default(title.get(), project)

      consoleHolder.addFilter(object : Filter, DumbAware {
        override fun applyFilter(line: String, entireLength: Int): Filter.Result {
          // The filter gets the console's total length so far, so this line starts at entireLength
          // minus its own length.
          val startOffset = entireLength - line.length
          // With no colon, indexOf gives -1, which is coerced to 0 below, leaving an empty link
          // range.
          val filterLength = line.indexOf(":")
          return Filter.Result(startOffset,
                               startOffset + filterLength.coerceAtLeast(0),
                               HyperlinkInfo {
                                 // Uses the text before the first colon as the name and selects
                                 // the first container with that presentable name, or does nothing
                                 // if none matches.
                                 val name = line.substring(0, line.indexOf(":"))
                                 runtime.context.runtimesManager.containers.values
                                   .firstOrNull { it.presentableName == name }
                                   ?.select()
                               })
        }
      })

      // Each stream prints as its pipe arrives, so lines from different containers interleave in
      // arrival order.
      pipes.forEach { (container, promise) ->
        promise.thenAccept { pipe ->
          pipe.subscribe {
            consoleHolder.print("${container.presentableName}: $it")
          }
        }
      }

      attachLoggingHandler(consoleHolder)
    }
  }

  companion object {
    private const val MAX_LINES_PER_CONTAINER = 5000
    private const val MIN_LINES = 500
    private const val MAX_LINES_READ = 20000
  }
}
