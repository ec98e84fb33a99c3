/*
 * Root of the sealed runtime hierarchy. Each runtime is disposable and carries user data, and its
 * identity comes from a random UUID rather than its contents. Tab managers are cached per project
 * in an identity map keyed by runtime, and a runtime linked to a live deferred runtime reuses or
 * derives that runtime's manager. Disposing marks the runtime and removes its cache entry, along
 * with every other entry pointing to the same manager. setDeferredRuntime stores the deferred link
 * in user data, and getDeferredRuntime reads it back.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerStatus
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.UserDataHolderEx
import java.util.IdentityHashMap
import java.util.UUID

sealed class DockerRuntime(val project: Project) : CheckedDisposable, Presentable,
                                                   UserDataHolderEx by UserDataHolderBase() {
  abstract val status: DockerStatus

  abstract override val presentableName: String

  @Volatile
  private var myIsDisposed: Boolean = false

  override fun dispose() {
    myIsDisposed = true
    // Removes the entry of the live deferred runtime if there is one, otherwise this runtime's own
    // entry. It then drops any other key still mapped to that same manager object.
    project.getUserData(TAB_MANAGER_KEY)?.let { managersMap ->
      val runtime = getDeferredRuntime(this)?.takeUnless(CheckedDisposable::isDisposed) ?: this
      managersMap.remove(runtime)?.let { manager ->
        managersMap.entries.removeIf { it.value === manager }
      }
    }
  }

  override fun isDisposed(): Boolean = myIsDisposed

  private val myUuid: UUID = UUID.randomUUID()

  /**
   * Equality and hash use only the per-instance random UUID, so two runtimes are equal only when
   * they are the same instance.
   */
  override fun equals(other: Any?): Boolean = when {
    this === other -> true
    other !is DockerRuntime -> false
    else -> myUuid == other.myUuid
  }

  override fun hashCode(): Int = myUuid.hashCode()

  internal abstract val detailsProvider: DockerRuntimeDetailsProvider

  internal open fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment = Scaffold.SimpleSegment.EMPTY

  override fun getNodePresentation(state: ServiceViewItemState): PresentationData =
    PresentationData().apply {
      setIcon(status.icon)
      setPresentableText(presentableName)
      tooltip = status.text.get()
      status.description?.let { locationString = it.get() }
    }

  internal val tabManager: DockerTabManager
    get() {
      // Must not be read after dispose. All cache access is serialized by locking the shared key
      // object.
      check(!myIsDisposed) { "$this is already disposed" }
      synchronized(TAB_MANAGER_KEY) {
        val deferredRuntime = getDeferredRuntime(this)?.takeUnless(CheckedDisposable::isDisposed)
        val managersCache: IdentityHashMap<DockerRuntime, DockerTabManager> = project.getUserData(TAB_MANAGER_KEY)
                                                                              ?: IdentityHashMap<DockerRuntime, DockerTabManager>().also {
                                                                                project.putUserData(TAB_MANAGER_KEY, it)
                                                                              }
        // A live deferred runtime with a different details provider shares its tab manager with this runtime
        val resolvedProvider = deferredRuntime?.takeUnless { it.detailsProvider === detailsProvider }
        val deferredManager = resolvedProvider?.let { managersCache[it] }
        if (deferredManager != null) {
          // Cached under this runtime. It is derived from the deferred runtime's manager, with
          // this provider's help topic and tabs added.
          return managersCache.computeIfAbsent(this) {
            val provider = it.detailsProvider
            val manager = deferredManager.withHelpTopicId(provider.tabsHelpId)
            provider.addTabsTo(manager)
            manager
          }
        }
        else {
          // Keyed by the live deferred runtime when one exists, so runtimes sharing a deferred
          // runtime also share one manager. The manager is disposed together with that key.
          return managersCache.computeIfAbsent(deferredRuntime ?: this) {
            val provider = it.detailsProvider
            val manager = DockerTabManager(project).withHelpTopicId(provider.tabsHelpId)
            provider.addTabsTo(manager)
            Disposer.register(deferredRuntime ?: this, manager)
            manager
          }
        }
      }
    }


  companion object {
    private val TAB_MANAGER_KEY = Key.create<IdentityHashMap<DockerRuntime, DockerTabManager>>("docker tab managers")
    private val DEFERRED_RUNTIME_KEY: Key<DockerDeferredRuntime<*>> = Key.create("docker.deferred.runtime")

    @Suppress("UNCHECKED_CAST")
    internal fun <T : DockerRuntime> setDeferredRuntime(runtime: T, promise: DockerDeferredRuntime<T>) {
      runtime.putUserData(DEFERRED_RUNTIME_KEY, promise)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <T : DockerRuntime> getDeferredRuntime(runtime: T): DockerDeferredRuntime<T>? {
      // A deferred runtime is its own deferred runtime. Other runtimes look it up in user data and
      // get null if none was set.
      val promise: DockerDeferredRuntime<T>? = if (runtime is DockerDeferredRuntime<*>) {
        runtime as DockerDeferredRuntime<T>
      }
      else {
        runtime.getUserData(DEFERRED_RUNTIME_KEY) as DockerDeferredRuntime<T>?
      }
      return promise
    }
  }

  /**
   * Created on first access and then reused for the life of this runtime.
   */
  internal open val serviceViewContributor: DockerRuntimeServiceViewContributor by lazy {
    DockerRuntimeServiceViewContributor(this)
  }
}
