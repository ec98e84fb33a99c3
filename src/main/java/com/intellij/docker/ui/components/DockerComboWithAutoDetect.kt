/*
 * A combo box with a browse button that lists the Docker servers from RemoteServersManager, sorted
 * case-insensitively by name and passed through the filter. Each server is wrapped in an item that
 * tests its connection in the background, both when the item is created and when it is chosen. If
 * no server passes the filter, the list holds a single auto-detected item instead, which creates
 * and registers a new Docker server. Selection changes and connection-test transitions are
 * reported to the registered ChangeListeners. Browsing opens connection settings, and after OK the
 * list is rebuilt and reselected; dispose cancels the scope running the tests.
 */
package com.intellij.docker.ui.components

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.settings.DockerConnectionsListConfigurable
import com.intellij.docker.utils.onTemporaryAgentConnection
import com.intellij.docker.utils.SingleTaskExecutor
import com.intellij.docker.utils.valueIfInitialized
import com.intellij.icons.AllIcons
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.RecursionManager
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxWithBrowseButton
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.UserActivityProviderComponent
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.UIUtil
import java.awt.event.ActionEvent
import java.awt.event.ItemEvent
import java.util.Comparator
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Icon
import javax.swing.JList
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import kotlinx.coroutines.cancel

class DockerComboWithAutoDetect @JvmOverloads constructor(
  private val filter: (RemoteServer<DockerCloudConfiguration>) -> Boolean = { true },
  private val model: CollectionComboBoxModel<DockerServerItem> = FirstItemIfEmptySelectionComboBoxModel()

) : ComboboxWithBrowseButton(ComboBox(model)), UserActivityProviderComponent, CheckedDisposable {
  private val myServerType = DockerCloudType.getInstance()
  private val myChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList<ChangeListener>()
  private var myServerReminder: RemoteServer<DockerCloudConfiguration>? = null

  // Set before super.dispose() so isDisposed already reports true during the rest of disposal.
  @Volatile
  private var myIsDisposed = false

  // Every item's SingleTaskExecutor runs its connection test in this scope, so cancelling it in
  // dispose stops pending tests.
  private val myScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(supervisor = false)

  // Lazy so the auto-detected server is created and added to RemoteServersManager only the first
  // time the list turns out empty; later refills reuse this same item.
  private val myAutodetectedItem = lazy { AutoDetectedServerItem() }

  init {
    // Filled before the listeners below are attached, so the initial population cannot trigger
    // onItemChosen.
    refillModel()
    addActionListener(::onBrowseServer)

    comboBox.isOpaque = false
    button.isOpaque = false

    comboBox.addActionListener(::onItemChosen)
    comboBox.addItemListener(::onItemUnselected)
    // Lets the AnimatedIcon shown for an in-progress test animate inside the renderer.
    comboBox.putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
    comboBox.renderer = object : ColoredListCellRenderer<DockerServerItem>() {
      override fun customizeCellRenderer(
        list: JList<out DockerServerItem>,
        value: DockerServerItem?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
      ) {
        value?.render(this)
        // The renderer also runs for popup cells, so the combo tooltip follows whichever value was
        // rendered last.
        comboBox.toolTipText = value?.tooltip
      }
    }
  }

  val selectedItem: DockerServerItem? get() = model.selectedItem as DockerServerItem?

  fun getSelectedServer(): RemoteServer<DockerCloudConfiguration>? = selectedItem?.server

  fun selectServerInCombo(name: String?) {
    // With no matching name, find returns null and the selection is cleared.
    comboBox.selectedItem = model.items.find { it.server?.name == name }
  }

  private fun selectServerInCombo(target: RemoteServer<DockerCloudConfiguration>) {
    // Matches by identity, so the target must be an instance obtained from RemoteServersManager.
    comboBox.selectedItem = model.items.find { it.server === target }
  }

  override fun isDisposed() = myIsDisposed

  override fun dispose() {
    myIsDisposed = true
    super.dispose()

    myChangeListeners.clear()
    // After listeners are cleared and the scope is cancelled, late test results can no longer
    // reach any listener.
    myScope.cancel()
  }

  private fun fireStateChanged() {
    val event = ChangeEvent(this)
    for (changeListener in myChangeListeners) {
      changeListener.stateChanged(event)
    }
  }

  private fun onBrowseServer(e: ActionEvent) {
    val item = selectedItem
    if (item != null) {
      item.onBrowseAction()
    }
    else {
      editServer(DockerConnectionsListConfigurable())
    }
  }

  private fun onItemChosen(e: ActionEvent) {
    // Guards against re-entry if an item or a listener changes the selection and fires this action
    // again; a nested call is skipped.
    RecursionManager.doPreventingRecursion(this, false) {
      selectedItem?.onItemChosen()
      fireStateChanged()
      null
    }
  }

  private fun onItemUnselected(e: ItemEvent) {
    // A selection change fires DESELECTED for the old item and SELECTED for the new one; only the
    // old item is recorded here.
    if (e.stateChange == ItemEvent.DESELECTED) {
      val item = e.item as DockerServerItem?
      myServerReminder = item?.server
    }
  }

  private fun editServer(configurable: DockerConnectionsListConfigurable): Boolean {
    val isOk = ShowSettingsUtil.getInstance().editConfigurable(this, configurable)
    if (isOk) {
      refillModel()
      // Refilling replaces the items, so selection is restored by server identity; if the dialog
      // reports no server, the model's own selection stands.
      configurable.lastSelectedServer?.let { selectServerInCombo(it) }
    }

    return isOk
  }

  private fun refillModel() {
    model.removeAll()

    val servers = getSortedServers()
    // The auto-detected server is registered with the manager, so on a later refill it appears
    // among the servers and is matched below.
    if (servers.isEmpty()) model.add(myAutodetectedItem.value)

    for (nextServer in servers) {
      val nextDockerServerItem = when (nextServer) {
        // valueIfInitialized avoids creating the auto-detected server just to compare; reusing its
        // item avoids wrapping it again and starting another test.
        myAutodetectedItem.valueIfInitialized?.server -> myAutodetectedItem.value
        else -> DockerExistingServerItem(nextServer)
      }

      model.add(nextDockerServerItem)
    }
  }

  private fun getSortedServers(): Set<RemoteServer<DockerCloudConfiguration>> {
    val servers = RemoteServersManager.getInstance().getServers(myServerType)
    // Sorting comes before filtering and toSet keeps the order, so names "b", "A", "c" end up as
    // A, b, c.
    return servers
      .sortedWith(Comparator.comparing({ it.name }, String.CASE_INSENSITIVE_ORDER))
      .filter(filter)
      .toSet()
  }

  fun addChangeListener(changeListener: ChangeListener) {
    myChangeListeners.add(changeListener)
  }

  fun removeChangeListener(changeListener: ChangeListener) {
    myChangeListeners.remove(changeListener)
  }

  interface DockerServerItem {
    val server: RemoteServer<DockerCloudConfiguration>?
    val serverName get() = server?.name
    val tooltip: String?
    fun render(ui: SimpleColoredComponent)

    fun onItemChosen()
    fun onBrowseAction()
  }

  private sealed class TestConnectionState {
    object Initial : TestConnectionState()
    object InProgress : TestConnectionState()
    object Success : TestConnectionState()
    class Error(val reason: String) : TestConnectionState()
  }

  // Creating an item starts a connection test at once, so every refill tests each listed server
  // again.
  private abstract inner class DockerServerItemBase(override val server: RemoteServer<DockerCloudConfiguration>) : DockerServerItem {
    private val mySingleTaskExecutor = SingleTaskExecutor(myScope)
    private val myTestConnectionState = AtomicReference<TestConnectionState>(TestConnectionState.Initial)

    init {
      testConnection()
    }

    protected val testConnectionState: TestConnectionState get() = myTestConnectionState.get()

    override val tooltip: String?
      get() = when (val state = testConnectionState) {
        is TestConnectionState.Error -> state.reason
        else -> serverName
      }

    final override fun onItemChosen() {
      testConnection()
    }

    private fun testConnection() {
      // Set synchronously so the spinner shows before the background task starts.
      setTestConnectionState(TestConnectionState.InProgress)

      mySingleTaskExecutor.exec({
        server.configuration.onTemporaryAgentConnection {
          // OK
        }
      }, {
        // A successful temporary agent connection sets Success; an exception sets Error with its
        // message, or an empty reason if it has none.
        if (it.isSuccess) {
          setTestConnectionState(TestConnectionState.Success)
        }

        it.exceptionOrNull()?.let {
          setTestConnectionState(TestConnectionState.Error(it.message ?: ""))
        }
      })
    }

    override fun onBrowseAction() {
      editServer(DockerConnectionsListConfigurable(server))
    }

    private fun setTestConnectionState(state: TestConnectionState) {
      // Compared by identity: the object states do not re-notify when repeated, but each Error is
      // a new instance and always notifies.
      myTestConnectionState.getAndSet(state)
        .also { oldState ->
          if (oldState !== state) {
            // The result may arrive off the UI thread, so listeners are notified through
            // invokeLaterIfNeeded.
            UIUtil.invokeLaterIfNeeded { fireStateChanged() }
          }
        }
    }

    protected val icon: Icon
      get() {
        return when (testConnectionState) {
          is TestConnectionState.InProgress -> AnimatedIcon.Default.INSTANCE
          is TestConnectionState.Error -> AllIcons.Ide.FatalError
          else -> myServerType.icon
        }
      }
  }

  private inner class DockerExistingServerItem(server: RemoteServer<DockerCloudConfiguration>)
    : DockerServerItemBase(server) {

    override fun render(ui: SimpleColoredComponent) {
      ui.icon = icon
      ui.toolTipText = tooltip
      ui.append(server.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }
  }

  private inner class AutoDetectedServerItem : DockerServerItemBase(
    RemoteServersManager.getInstance().createServer(myServerType).also {
      RemoteServersManager.getInstance().addServer(it)
    }
  ) {
    override fun render(ui: SimpleColoredComponent) {
      ui.icon = icon
      ui.toolTipText = tooltip

      val state = testConnectionState
      // Shows the localized auto-detected label instead of the server name, in error attributes
      // while the last test failed and italic otherwise.
      ui.append(CloudBundle.message("remote.server.combo.auto.detected.server", myServerType.presentableName),
                when (state) {
                  is TestConnectionState.Error -> SimpleTextAttributes.ERROR_ATTRIBUTES
                  else -> SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES
                })
    }
  }
}
