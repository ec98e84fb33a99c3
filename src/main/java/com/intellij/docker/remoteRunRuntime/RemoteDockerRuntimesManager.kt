/*
 * Keeps one connection future per Docker cloud configuration, either per project or
 * application-wide, so repeated requests for an equal configuration share one connect attempt.
 * createRuntime fills the map lazily, the failure callback registered in createRuntimeFuture
 * removes a failed entry so a later call connects again, and dispose empties the map.
 */
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future

@Service(Service.Level.APP, Service.Level.PROJECT)
internal class RemoteDockerRuntimesManager(private val project: Project?,
                                           private val scope: CoroutineScope) : Disposable {

  constructor(scope: CoroutineScope) : this(null, scope)

  private val myCache = ConcurrentHashMap<DockerCloudConfiguration, Future<RemoteDockerRuntime>>()

  fun createRuntime(config: DockerCloudConfiguration): Future<RemoteDockerRuntime> {
    // computeIfAbsent gives concurrent callers with an equal configuration the same future instead
    // of connecting twice.
    return myCache.computeIfAbsent(config) { createRuntimeFuture(config) }
  }

  override fun dispose() {
    myCache.clear()
  }

  private fun createRuntimeFuture(config: DockerCloudConfiguration): Future<RemoteDockerRuntime> =
    RemoteDockerRuntime(config, project).connect(scope).apply {
      // a failed connection is dropped from the cache so the next request retries
      exceptionally {
        myCache.remove(config)
        null
      }
    }

  companion object {
    /**
     * A null project falls back to the application-level instance.
     */
    fun getInstance(project: Project?): RemoteDockerRuntimesManager =
      project?.service() ?: ApplicationManager.getApplication().service()
  }
}
