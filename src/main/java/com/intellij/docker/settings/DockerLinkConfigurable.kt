/*
 * Settings page that edits a Docker link's container name and alias, offering the names of
 * containers found on the configured server. reset copies the link into the fields and launches a
 * loader coroutine, which starts a cancellable background task. That task lists containers over a
 * temporary agent connection and hands the result to the UI thread. apply validates and writes the
 * fields back. disposeUIResources sets myDisposed, which finished checks before touching
 * components, and cancels the loader scope.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.settings.DockerLinkImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.onTemporaryAgentConnection
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.SortedComboBoxModel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.UIUtil
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.annotations.Nls

class DockerLinkConfigurable(
  private val link: DockerLinkImpl,
  internal val server: RemoteServer<DockerCloudConfiguration>,
) : Configurable {
  private val myAliasTextField: JTextField = JTextField()
  private val myLoadStatusLabel: JBLabel = JBLabel()

  /**
   * Names sort case-insensitively, so "web" and "Api" are listed as "Api", "web".
   */
  private val myNameComboBoxModel: SortedComboBoxModel<String> = SortedComboBoxModel(String.CASE_INSENSITIVE_ORDER)
  private val myNameComboBox: JComboBox<String> = ComboBox(myNameComboBoxModel)

  /**
   * Child scope owned by this page; disposeUIResources cancels it.
   */
  private val myScope: CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope()

  @Nls
  override fun getDisplayName(): String {
    return DockerBundle.message("configurable.DockerLinkConfigurable.display.name")
  }

  override fun createComponent(): JComponent = panel {
    row {
      cell(myNameComboBox).align(Align.FILL).label(DockerBundle.message("configurable.DockerLinkConfigurable.name.text"))
    }

    row {
      cell(myAliasTextField).align(Align.FILL).label(DockerBundle.message("configurable.DockerLinkConfigurable.alias.text"))
    }

    row {
      cell(myLoadStatusLabel)
    }
  }

  /**
   * Returning true makes the platform treat the page as changed, so apply runs whenever the
   * settings are confirmed.
   */
  override fun isModified(): Boolean = true

  @Throws(ConfigurationException::class)
  override fun apply() {
    val name = myNameComboBox.selectedItem
    // A null or blank name throws before any field is written, leaving the link unchanged.
    if (name == null || StringUtil.isEmpty(name.toString())) {
      throw ConfigurationException(DockerBundle.message("DockerLinkConfigurable.error.name.required"))
    }

    link.name = name.toString()
    // nullize turns empty alias text into null rather than "".
    link.alias = StringUtil.nullize(myAliasTextField.getText())
  }

  override fun reset() {
    val name = link.name
    myNameComboBox.setSelectedItem(name)
    myAliasTextField.setText(link.alias)

    // Load the available container names in the background
    myScope.launch {
      // Every reset launches another loader, so repeated resets can each refill the list.
      ContainerNamesLoader().run()
    }
  }

  override fun getHelpTopic(): String {
    return "reference.docker.deploy.links"
  }

  /**
   * Set once on dispose; finished returns early when it is true.
   */
  private var myDisposed = false

  override fun disposeUIResources() {
    myDisposed = true
    myScope.cancel()
  }

  internal inner class ContainerNamesLoader {
    suspend fun run() {
      // The title stays in the status label until finished clears it.
      setStatus(DockerBundle.message("configurable.DockerLinkConfigurable.ContainerNamesLoader.task.title"))

      ProgressManager.getInstance().run(object : Task.Backgroundable(
        null, DockerBundle.message("configurable.DockerLinkConfigurable.ContainerNamesLoader.task.title"), true,
      ) {
        override fun run(indicator: ProgressIndicator) {
          // A failed connection makes runCatching yield null, while an agent with no readable list
          // yields an empty array. So null means the load failed and an empty list means no
          // containers.
          val containers =
            runCatching {
              runBlockingCancellable {
                server.configuration.onTemporaryAgentConnection { agentApi ->
                  agentApi.obtainContainers().getOrNull() ?: emptyArray<DockerAgentContainer>()
                }
              }
            }.getOrNull()?.toList()
          UIUtil.invokeLaterIfNeeded(DockerLinkConfigurableContainerNamesLoaderRunClosure2x1(this@ContainerNamesLoader, containers))
        }
      })
    }

    fun finished(containers: Collection<DockerAgentContainer>?) {
      // Results may arrive after the page is closed; skip them then.
      if (myDisposed) return

      setStatus("")
      // On failure the status clears but the current items stay.
      if (containers == null) return

      // Saved before clear so the user's choice survives the refill.
      val selected = myNameComboBoxModel.selectedItem
      myNameComboBoxModel.clear()
      for (container in containers) {
        val name = container.containerName
        if (name != null) {
          // Keeps the text after the last "/": "/web" becomes "web".
          myNameComboBoxModel.add(ContainerUtil.getLastItem<String?>(StringUtil.split(name, "/")))
        }
      }

      // Restored only when something non-empty was selected before.
      if (!StringUtil.isEmpty(selected as String?)) {
        myNameComboBoxModel.setSelectedItem(selected)
      }
    }

    private fun setStatus(@Nls status: String) {
      myLoadStatusLabel.text = status
    }
  }
}
