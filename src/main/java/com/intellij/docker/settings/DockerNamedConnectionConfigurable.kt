/*
 * Wraps a Docker remote server in a named settings page. A name field edits a pending display
 * name, and a delegate built from the server's configuration handles the connection settings.
 * isModified, apply and reset combine the pending name with the delegate's state, and the name
 * reaches the server only on apply. Name edits notify registered listeners, which are dropped when
 * the UI resources are released or the page is disposed.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.bindText
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import javax.swing.Icon
import javax.swing.JComponent
import kotlin.properties.Delegates

class DockerNamedConnectionConfigurable(val server: RemoteServer<DockerCloudConfiguration>) :
  NamedConfigurable<RemoteServer<DockerCloudConfiguration>>(),
  CheckedDisposable {

  /**
   * Registered as a child disposable in init, so disposing this configurable disposes the delegate
   * too.
   */
  private val myDelegate = DockerConnectionConfigurable(server.configuration)
  private val myNameChangeListeners = mutableListOf<() -> Unit>()

  /**
   * Every assignment, including those from the bound text field, runs all listeners, even when the
   * value is unchanged.
   */
  private var myDisplayName: String by Delegates.observable(server.name) {
    _, _, _ -> myNameChangeListeners.forEach { it.invoke() }
  }

  @Volatile
  private var myIsDisposed = false

  init {
    Disposer.register(this, myDelegate)
  }

  override fun getDisplayName(): String = myDisplayName

  override fun setDisplayName(name: String) {
    myDisplayName = name
  }

  override fun getEditableObject(): RemoteServer<DockerCloudConfiguration> = server

  override fun getBannerSlogan(): String = server.name

  override fun getIcon(expanded: Boolean): Icon = server.type.icon

  override fun createOptionsPanel(): JComponent {
    return panel {
      row {
        textField()
          .label(DockerBundle.message("configurable.DockerEnvVarConfigurable.name.text"))
          .align(Align.FILL).component.bindText(::myDisplayName, this@DockerNamedConnectionConfigurable)
      }
      row {
        cell(
          myDelegate.createComponent())
          .align(Align.FILL)
      }.resizableRow()
    }
  }

  /**
   * Renaming "a" to "b" reports a change even when the delegate is unmodified.
   */
  override fun isModified(): Boolean = myDisplayName != server.name || myDelegate.isModified

  override fun apply() {
    server.name = myDisplayName
    myDelegate.apply()
  }

  /**
   * Only the delegate is reset; the pending display name keeps its value.
   */
  override fun reset() {
    myDelegate.reset()
  }

  override fun dispose() {
    myIsDisposed = true
    myNameChangeListeners.clear()
  }

  override fun isDisposed(): Boolean = myIsDisposed

  override fun getHelpTopic(): String = server.type.helpTopic

  /**
   * Returns this so registrations can be chained.
   */
  fun withNameChangeListener(l: () -> Unit): DockerNamedConnectionConfigurable {
    myNameChangeListeners.add(l)
    return this
  }

  override fun disposeUIResources() {
    super.disposeUIResources()

    myNameChangeListeners.clear()
    // The disposed flag is checked first, so this call does nothing after dispose has already run.
    if (!isDisposed) Disposer.dispose(this)
  }
}
