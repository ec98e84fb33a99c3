/*
 * Keeps one application-level folding flag for log consoles, saved under docker.xml, and announces
 * every change to it on the message bus. The platform calls getState to take a snapshot for
 * saving, and calls loadState to restore the flag. Both the restore and any write from code go
 * through the observable property, so listeners on TOPIC hear about each assignment.
 */
package com.intellij.docker.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic

import kotlin.properties.Delegates

@com.intellij.openapi.components.State(name = "DockerConsoleSettings", storages = [Storage("docker.xml")])
@Service(Service.Level.APP)
class DockerConsoleSettings : PersistentStateComponent<DockerConsoleSettings.State> {
  class State : BaseState() {
    var enableFoldingForLogConsole: Boolean by property(true)
  }

  /**
   * The publisher is fetched once when the service is built; calls on it reach subscribers
   * synchronously.
   */
  private val settingsChangePublisher = ApplicationManager.getApplication().messageBus.syncPublisher(SettingsChangeListener.TOPIC)

  /**
   * The callback ignores old and new values, so even assigning the same value, or restoring it in
   * loadState, fires settingsChanged.
   */
  var enableFoldingForLogConsole: Boolean by Delegates.observable(true) { _, _, _ -> settingsChangePublisher.settingsChanged() }

  /**
   * Returns a fresh State copy on each call, so later changes to the live field do not alter a
   * snapshot already handed out.
   */
  override fun getState(): State {
    val state = State()
    state.enableFoldingForLogConsole = enableFoldingForLogConsole
    return state
  }

  override fun loadState(state: State) {
    enableFoldingForLogConsole = state.enableFoldingForLogConsole
  }

  fun interface SettingsChangeListener {
    fun settingsChanged()

    companion object {
      // TO_CHILDREN also delivers events to subscribers on child message buses.
      val TOPIC: Topic<SettingsChangeListener> = Topic(SettingsChangeListener::class.java, Topic.BroadcastDirection.TO_CHILDREN)
    }
  }

  companion object {
    fun getInstance(): DockerConsoleSettings = service<DockerConsoleSettings>()
  }
}
