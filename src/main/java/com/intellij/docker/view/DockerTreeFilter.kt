/*
 * Keeps three app-wide hide switches for the Docker tree, persisted in docker.xml without roaming,
 * and turns them into a per-runtime visibility check. The platform hands a State object to
 * loadState and reads it back through getState, so the setters change the same object that gets
 * saved. applyFilter reads the switches through the getters on each call, so a change takes effect
 * on the next filtering pass. Callers reach the single instance through getInstance.
 */
package com.intellij.docker.view

import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.isAnyContainerRunning
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/**
 * What the Services tree hides: untagged images, stopped containers (and compose services or
 * projects with nothing running), and the dev containers node.
 */
@Service(Service.Level.APP)
@com.intellij.openapi.components.State(
  name = "DockerTreeFilter",
  storages = [Storage("docker.xml", roamingType = RoamingType.DISABLED)],
  category = SettingsCategory.TOOLS,
)
class DockerTreeFilter : PersistentStateComponent<DockerTreeFilter.State> {
  /**
   * Public vars with defaults, so the platform's XML serializer can write and restore them; all
   * false means nothing is hidden.
   */
  class State {
    var untaggedImagesHidden: Boolean = false
    var stoppedContainersHidden: Boolean = false
    var devcontainersNodeHidden: Boolean = false
  }

  /**
   * loadState replaces this whole object, so read the switches through myState each time and never
   * keep the old State instance.
   */
  private var myState = State()

  override fun getState(): State = myState

  /**
   * The loaded object is taken as is, so later setter calls change it directly.
   */
  override fun loadState(state: State) {
    myState = state
  }

  fun areUntaggedImagesHidden(): Boolean = myState.untaggedImagesHidden
  fun setUntaggedImagesHidden(hidden: Boolean) {
    myState.untaggedImagesHidden = hidden
  }

  fun areStoppedContainersHidden(): Boolean = myState.stoppedContainersHidden
  fun setStoppedContainersHidden(hidden: Boolean) {
    myState.stoppedContainersHidden = hidden
  }

  fun areDevcontainersNodeHidden(): Boolean = myState.devcontainersNodeHidden
  fun setDevcontainersNodeHidden(hidden: Boolean) {
    myState.devcontainersNodeHidden = hidden
  }

  /**
   * True when the runtime is shown. An image counts as untagged when it has no tag other than
   * "<none>:<none>".
   */
  fun applyFilter(runtime: DockerRuntime): Boolean = when (runtime) {
    is DockerImageRuntime -> !areUntaggedImagesHidden() || runtime.imageRepoTags.any { it != UNTAGGED }
    is DockerApplicationRuntime -> !areStoppedContainersHidden() || runtime.isRunning()
    is ComposeServiceRuntime -> !areStoppedContainersHidden() || runtime.isAnyContainerRunning()
    is ComposeApplicationRuntime -> !areStoppedContainersHidden() || runtime.isAnyServiceRunning()
    else -> true
  }

  companion object {
    /**
     * Compared with each entry of imageRepoTags. An image whose list is empty, or holds only this
     * value, counts as untagged and is hidden when the switch is on.
     */
    private const val UNTAGGED = "<none>:<none>"

    /**
     * Lets Java callers write DockerTreeFilter.getInstance() without going through Companion.
     */
    @JvmStatic
    fun getInstance(): DockerTreeFilter = service()
  }
}
