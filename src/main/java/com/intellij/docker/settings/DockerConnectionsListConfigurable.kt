/*
 * Shows the Docker server connections as a master-detail tree in settings and keeps that tree in
 * step with the shared RemoteServersManager. Each tree node wraps a
 * DockerNamedConnectionConfigurable for one server. Nodes are rebuilt from the manager on reset,
 * and they are also added or removed as they change through a message-bus listener. Edits stay in
 * the tree until apply, which removes deleted servers, registers new ones and then applies the
 * modified editors. Disposing the UI records the selected server and disposes this object, which
 * owns every per-node configurable.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.ui.TreeSpeedSearch
import com.intellij.util.text.UniqueNameGenerator
import javax.swing.JComponent
import javax.swing.tree.DefaultTreeModel

/**
 * When serverToSelect is given, the node with its name is selected after every reset.
 */
class DockerConnectionsListConfigurable(private val serverToSelect: RemoteServer<DockerCloudConfiguration>? = null) : MasterDetailsComponent(), SearchableConfigurable, CheckedDisposable {
  /**
   * Makes sure the second initTree call in createComponent runs once; the init block has already
   * run it a first time.
   */
  private var myIsTreeInitialized = false

  private val myServersManager: RemoteServersManager = RemoteServersManager.getInstance()

  private val myType: DockerCloudType = DockerCloudType.getInstance()

  var lastSelectedServer: RemoteServer<DockerCloudConfiguration>? = null
    private set

  /**
   * Set only in dispose, and checked by disposeUIResources so that this object is not disposed
   * twice.
   */
  @Volatile
  private var myIsDisposed = false

  init {
    initTree()
  }

  override fun initUi() {
    // The connection is tied to this disposable, so the listener stops when this object is
    // disposed.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(RemoteServerListener.TOPIC, object : RemoteServerListener {
      override fun serverAdded(server: RemoteServer<*>) {
        // Skips servers the tree already shows, such as one that apply has just passed to
        // addServer, so no node appears twice.
        if (server.configuration is DockerCloudConfiguration && server !in configuredServers.map { it.editableObject }) {
          addNode(server as RemoteServer<DockerCloudConfiguration>)
        }
      }

      override fun serverRemoved(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration) {
          removeNode(server as RemoteServer<DockerCloudConfiguration>)
        }
      }
    })
    myServersManager.getServers(myType).forEach(::addNode)

    super.initUi()
  }

  override fun getId(): String {
    return ID
  }

  private fun addNode(server: RemoteServer<DockerCloudConfiguration>): MyNode {
    val configurable = DockerNamedConnectionConfigurable(server)
    val node = MyNode(configurable)
    // Disposing this object in disposeUIResources therefore also disposes each node's
    // configurable.
    Disposer.register(this, configurable)
    // Repaints the node's label when the connection is renamed in its editor.
    configurable.withNameChangeListener { (myTree.model as DefaultTreeModel).nodeChanged(node) }
    addNode(node, myRoot)
    return node
  }

  private fun removeNode(server: RemoteServer<DockerCloudConfiguration>) {
    // Matches nodes by server equality and removes every match, or nothing when there is no match.
    removeNodes(myRoot.children().asSequence()
                  .map { it as MyNode }
                  .filter { (it.userObject as DockerNamedConnectionConfigurable).server == server }
                  .toMutableList())
  }

  override fun isDisposed(): Boolean = myIsDisposed

  override fun dispose() {
    myIsDisposed = true
  }

  override fun disposeUIResources() {
    // Read before super runs so the selection is still available through lastSelectedServer after
    // the UI is released.
    lastSelectedServer = selectedObject as RemoteServer<DockerCloudConfiguration>?
    super<MasterDetailsComponent>.disposeUIResources()
    if (!isDisposed) {
      Disposer.dispose(this)
    }
  }

  override fun createComponent(): JComponent {
    if (!myIsTreeInitialized) {
      // The tree is initialized once more when the component is first created
      initTree()
      myIsTreeInitialized = true
    }
    return super.createComponent()
  }

  override fun initTree() {
    super.initTree()
    TreeSpeedSearch.installOn(myTree, true) { (it.lastPathComponent as MyNode).displayName }
  }

  override fun getEmptySelectionString() = CloudBundle.message("clouds.configure.empty.selection.string", displayName)

  override fun getHelpTopic() = DockerCloudType.getInstance().helpTopic

  override fun getDisplayName() = DockerCloudType.getInstance().presentableName

  override fun processRemovedItems() {
    // A server the manager holds but the tree lacks was deleted by the user; for example, manager
    // {A, B} and tree {A} removes B.
    val currentServers = configuredServers.map { it.editableObject }.toSet()
    val actualServers = myServersManager.getServers(myType).toSet()
    actualServers.filter { it !in currentServers }
      .forEach { myServersManager.removeServer(it) }
  }

  override fun reset() {
    myRoot.removeAllChildren()
    val servers = myServersManager.getServers(myType)
    servers.forEach { addNode(it) }
    super<MasterDetailsComponent>.reset()

    if (serverToSelect != null) {
      val name = serverToSelect.name
      this.selectNodeInTree(name)
    }
  }

  override fun apply() {
    processRemovedItems()

    val actualServers = myServersManager.getServers(myType).toSet()
    // Servers made by AddAction exist only in the tree until this point, and each one is
    // registered here once.
    configuredServers
      .filter(::isInitialized)
      .map { it.editableObject }
      .filter { it !in actualServers }
      .forEach { myServersManager.addServer(it) }
    // Field edits are pushed only after registration, and only for configurables that were
    // initialized.
    configuredServers
      .filter(::isInitialized)
      .filter { it.isModified }
      .forEach { it.apply() }
  }

  override fun isModified(): Boolean {
    // Both lists are sorted by name, so order alone does not count as a change, but an added or
    // removed server does.
    val actualServers = myServersManager.getServers(myType).sortedBy { it.name }
    val currentServers = configuredServers.map { it.editableObject }.sortedBy { it.name }.toList()
    if (actualServers != currentServers) {
      return true
    }
    val configurables = configuredServers.filter(::isInitialized).toList()
    return configurables.any { it.isModified }
  }

  private val configuredServers: Sequence<NamedConfigurable<RemoteServer<DockerCloudConfiguration>>>
    get() = sequence {
      val childCount = myRoot.childCount
      for (i in 0 until childCount) {
        val childAt = myRoot.getChildAt(i) as MyNode
        yield(childAt.configurable as NamedConfigurable<RemoteServer<DockerCloudConfiguration>>)
      }
    }

  override fun createActions(fromPopup: Boolean) = listOf(AddAction(), MyDeleteAction())

  private inner class AddAction : DumbAwareAction(myType.presentableName, null, AllIcons.General.Add) {
    override fun actionPerformed(e: AnActionEvent) {
      // Tries names based on the type name until none of the current nodes uses one, so a second
      // add does not repeat an existing name.
      val name = UniqueNameGenerator.generateUniqueName(myType.presentableName) { name -> configuredServers.none { it.displayName == name } }
      // The new server goes only into the tree here; apply adds it to the manager.
      val server = myServersManager.createServer(myType, name)
      val node = addNode(server)
      selectNodeInTree(node)
    }
  }

  companion object {
    /**
     * Returned by getId to identify this settings page.
     */
    const val ID = "Docker"
  }
}
