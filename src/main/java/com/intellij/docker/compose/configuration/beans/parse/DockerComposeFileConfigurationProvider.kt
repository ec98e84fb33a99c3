package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.compose.parser.ToolBasedDockerComposeConfigurationParser
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.util.Key
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

import kotlinx.coroutines.CoroutineScope

/**
 * The cache maps each key to its value, so the same file set parsed with another executable or env
 * file is stored separately.
 */
private val COMPOSE_CONFIGURATION_CACHE_KEY =
  Key.create<Map<DockerComposeConfigurationKey, ComposeConfigurationCacheValue>>("docker.compose.config.cache")

internal fun createToolBasedParser(cli: Cli) = ToolBasedDockerComposeConfigurationParser(cli)

// Expired when the number of files changed or any cached stamp is older than the actual one
private fun modificationStampsExpired(cachedStamps: LongArray, actualStamps: LongArray) =
  cachedStamps.size != actualStamps.size || cachedStamps.indices.any { cachedStamps[it] < actualStamps[it] }

/**
 * Blocks until the action completes. On the dispatch thread it shows a modal progress dialog
 * rather than freezing the UI without feedback. Elsewhere it runs blocking but stays cancellable
 * through the current progress indicator.
 */
private fun <T> runBlockingMaybeWithModalProgress(title: String, action: suspend CoroutineScope.() -> T): T {
  return if (ApplicationManager.getApplication().isDispatchThread) {
    runWithModalProgressBlocking(ModalTaskOwner.guess(), title, action = action)
  }
  else {
    runBlockingMaybeCancellable(action)
  }
}
