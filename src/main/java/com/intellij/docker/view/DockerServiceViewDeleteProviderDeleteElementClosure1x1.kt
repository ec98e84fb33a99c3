/*
 * Handles a delete request from the service view. A null selection goes straight to the delegate
 * provider. Otherwise the code looks for a single runtime kind shared by every element and runs
 * that kind's deletion. Server and application deletions first evaluate a check on the EDT and
 * continue only if it returns true. Images and volumes go to their performers, and networks,
 * compose services and failed deferred runtimes are deleted one item at a time.
 */
package com.intellij.docker.view

import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.deletePerformer.DockerDeleteImagesPerformer
import com.intellij.docker.ui.deletePerformer.DockerDeleteVolumesPerformer
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes the given runtimes by their common kind; mixed or missing selections go to the delegate provider.
 */
internal class DockerServiceViewDeleteProviderDeleteElementClosure1x1(
  private val runtimes: List<DockerRuntime>?,
  private val deleteProvider: DockerServiceViewDeleteProvider,
  private val dataContext: DataContext,
) : suspend (CoroutineScope) -> Unit {

  /**
   * The branches are tested in order and the first match wins. An empty list passes every all()
   * test, so it takes the server branch, where nothing gets removed.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    if (runtimes == null) {
      deleteProvider.myDelegate.deleteElement(dataContext)
    }
    else {
      if (runtimes.all { it is DockerServerRuntime }) {
        // withContext suspends this coroutine until the check finishes on the EDT. Servers are
        // removed through RemoteServersManager only when it yields true.
        val canBeDeleted = withContext(Dispatchers.EDT, DockerServiceViewDeleteProviderDeleteElementClosure1x1x2(runtimes))
        if (canBeDeleted) {
          runtimes
            .map { (it as DockerServerRuntime).server }
            .forEach(RemoteServersManager.getInstance()::removeServer)
        }
      }
      else if (runtimes.all { it is DockerImageRuntime }) {
        // These casts cannot fail, because all() has already confirmed each element's type.
        DockerDeleteImagesPerformer(runtimes.map { it as DockerImageRuntime }).performDeletion()
      }
      else if (runtimes.all { it is DockerVolumeRuntime }) {
        DockerDeleteVolumesPerformer(runtimes.map { it as DockerVolumeRuntime }).performDeletion()
      }
      else if (runtimes.all { it is DockerApplicationRuntime }) {
        if (withContext(Dispatchers.EDT, DockerServiceViewDeleteProviderDeleteElementClosure1x1x10(runtimes))) {
          runtimes.map { it as DockerApplicationRuntime }.forEach { it.deleteContainer() }
        }
      }
      else if (runtimes.all { it is DockerDeferredRuntime<*> && it.isFailed }) {
        runtimes.map { it as DockerDeferredRuntime<*> }.forEach { it.delete() }
      }
      else if (runtimes.all { it is DockerNetworkRuntime }) {
        runtimes.map { it as DockerNetworkRuntime }.forEach { networkRuntime ->

          // connected containers must be disconnected before the network can be removed
          if (networkRuntime.network.containers.isNotEmpty()) {
            networkRuntime
              .network
              .containers
              .map { containerKeyValue -> networkRuntime.disconnectContainer(containerKeyValue.key) }
              .let {
                // allOf completes only after every disconnect future completes, and thenAccept
                // skips deleteNetwork if any of them completes exceptionally. The chain is not
                // awaited, so the loop moves on to the next network at once.
                CompletableFuture.allOf(*it.toTypedArray())
                  .thenAccept {
                    networkRuntime.deleteNetwork()
                  }
              }
          }
          else {
            networkRuntime.deleteNetwork()
          }
        }
      }
      else if (runtimes.all { it is ComposeServiceRuntime }) {
        runtimes.map { it as ComposeServiceRuntime }.forEach { it.deleteAllContainers() }
      }
      else {
        // Mixed kinds, such as images together with volumes, fall back to the delegate provider.
        deleteProvider.myDelegate.deleteElement(dataContext)
      }
    }
  }
}
