/*
 * Offers the local default Docker connection in settings as a combo box of endpoints: local docker
 * CLI contexts come first, then fixed socket or pipe URLs for the current OS. createEditors lists
 * the contexts and hands them to MyEditor, which fills the combo once. Resetting selects the item
 * whose URL matches the config, or else the "default" item. Applying writes the chosen URL and
 * clears the certificates path. isShouldBeSelected claims a config when its URL is one of the
 * fixed defaults and it has no certificates.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.asSequence
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.sun.security.auth.module.UnixSystem
import org.jetbrains.annotations.ApiStatus
import javax.swing.JComponent
import javax.swing.JList

@ApiStatus.Internal
class DockerDefaultConnectionConfigurator : DockerConnectionConfigurator {

  override val id: String = ID

  /**
   * Mac is tested before Unix so that it gets its own title even where it also counts as Unix.
   */
  override val label: String =
    when {
      SystemInfo.isMac -> DockerBundle.message("DockerCloudConfigurable.docker.for.mac.radio.title")
      SystemInfo.isUnix -> DockerBundle.message("DockerCloudConfigurable.unix.socket.text")
      SystemInfo.isWindows -> DockerBundle.message("DockerCloudConfigurable.docker.for.windows.radio.title")
      else -> error("Unsupported system for default docker connection")
    }

  companion object {
    private val logger = Logger.getInstance(DockerDefaultConnectionConfigurator::class.java)

    const val ID: String = "DockerDefaultConnectionConfigurator"

    @JvmStatic
    fun isRootless(url: String): Boolean = ApiUrlItem.isRootless(url)
  }

  override suspend fun createEditors(context: DockerConnectionConfigurator.ConfiguratorContext): DockerConnectionConfigurator.ContributedEditors {
    when {
      // Same OS guard as label, so any other system fails here with an IllegalStateException.
      SystemInfo.isWindows || SystemInfo.isMac || SystemInfo.isUnix -> Unit
      else -> error("Unsupported system for default docker connection")
    }

    // If the CLI is missing or fails, the error is only logged and the combo holds just the fixed
    // defaults.
    val contexts = runCatching {
      DockerCliExecutor.createLocal().contextsLs()
    }.onFailure {
      logger.warn(it)
    }.getOrDefault(emptyList())

    val editor = MyEditor(contexts)
    return DockerConnectionConfigurator.ContributedEditors(editor)
  }

  override fun isShouldBeSelected(config: DockerCloudConfiguration): Boolean {
    if (super.isShouldBeSelected(config)) return true

    val matches = ApiUrlItem.Default.values.find { it.url == config.apiUrl } != null
    if (!matches) return false
    if (!config.certificatesPath.isNullOrBlank()) return false

    return true
  }

  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // An editor of any other type is always reported as modified.
    return (editor as? MyEditor)?.isModified(baseline) ?: true
  }

  private class MyEditor(val contexts: List<DockerCli.Context>) : DockerConnectionConfigurator.ContributedEditor() {
    /**
     * Only unix and npipe context endpoints are kept. Because contexts precede the defaults,
     * distinctBy keeps a context over a fixed default that has the same URL.
     */
    private val myCombobox: ComboBox<ApiUrlItem> = ComboBox<ApiUrlItem>().also { combo ->
      combo.setMinimumAndPreferredWidth(400)
      combo.setRenderer(ApiUrlItemColoredListCellRenderer())

      (contexts.filter { it.dockerEndpoint.startsWith("unix") || it.dockerEndpoint.startsWith("npipe") }
        .map { ApiUrlItem.FromContext(it) } + ApiUrlItem.Default.values)
        .distinctBy { it.url }
        .forEach(combo::addItem)
      // When there is only one choice, such as on a Mac with no contexts, the combo is hidden.
      combo.isVisible = combo.itemCount > 1
    }

    override fun createEditor(): JComponent = myCombobox

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      val items = myCombobox.model.asSequence().filterNotNull().toList()
      // If neither lookup matches, the selection becomes null.
      myCombobox.selectedItem =
        items.find { it.url == s.apiUrl }
        ?: items.find { it.name == ApiUrlItem.DEFAULT_NAME }
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      // With nothing selected, the first fixed default for the OS is used. Clearing
      // certificatesPath keeps the result recognisable to isShouldBeSelected.
      val url = (myCombobox.selectedItem as? ApiUrlItem)?.url ?: ApiUrlItem.Default.values.first().url

      s.apiUrl = url
      s.certificatesPath = null
    }

    override fun isModified(config: DockerCloudConfiguration): Boolean {
      // Uses the same fallback as applyEditorTo, so it compares exactly the URL that apply would
      // write.
      val url = (myCombobox.selectedItem as? ApiUrlItem)?.url ?: ApiUrlItem.Default.values.first().url
      return url != config.apiUrl
    }

    private class ApiUrlItemColoredListCellRenderer : ColoredListCellRenderer<ApiUrlItem>() {
      /**
       * Draws the name, two spaces, then the URL in gray. A null value draws nothing.
       */
      override fun customizeCellRenderer(list: JList<out ApiUrlItem>, value: ApiUrlItem?, index: Int, selected: Boolean, hasFocus: Boolean) {
        if (value != null) {
          append(value.name)
          append("  ")
          append(value.url, SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
      }
    }
  }

  private sealed interface ApiUrlItem {
    val name: String
    val url: String

    companion object {
      const val DEFAULT_NAME = "default"
      fun isRootless(url: String): Boolean = url == Default.UNIX_ROOTLESS.url
    }

    class FromContext(val context: DockerCli.Context) : ApiUrlItem {
      override val name = context.name
      override val url = context.dockerEndpoint
    }

    class Default(override val name: String, override val url: String) : ApiUrlItem {
      companion object {
        val DEFAULT_UNIX = Default(DEFAULT_NAME, "unix:///var/run/docker.sock")
        val DEFAULT_WIN = Default(DEFAULT_NAME, "npipe:////./pipe/docker_engine")
        val UNIX_ROOTLESS: Default = Default("rootless", "unix:///run/user/${computeUID()}/docker.sock")

        /**
         * Order matters because the first entry is the fallback URL used in MyEditor.
         */
        val values: List<ApiUrlItem> = when {
          SystemInfo.isWindows -> listOf(DEFAULT_WIN)
          SystemInfo.isMac -> listOf(DEFAULT_UNIX)
          SystemInfo.isUnix -> listOf(DEFAULT_UNIX, UNIX_ROOTLESS)
          else -> emptyList()
        }

        /**
         * On Windows, or when the uid lookup throws, this returns the literal text "<null>", which
         * then appears inside the rootless URL.
         */
        private fun computeUID(): String {
          if (!SystemInfo.isWindows) {
            try {
              return UnixSystem().uid.toString()
            }
            catch (e: Throwable) {
              logger<DockerDefaultConnectionConfigurator>().error(e)
            }
          }
          return "<null>"
        }
      }
    }
  }
}
