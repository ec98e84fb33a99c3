/*
 * Edits one Docker registry entry in a settings tree. The constructor fills a combo box with one
 * item per registry provider that supplies a configurator, selects the registry's own provider (or
 * the default provider for a new entry) and shows that configurator's panel. Changing the
 * selection swaps the panel. isModified, apply and reset move data between the selected
 * configurator and the registry. The options panel runs connection tests on a child coroutine
 * scope that is cancelled on disposal, and shows each result in a status text.
 */
package com.intellij.docker.registry

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.installActivityListener
import com.intellij.docker.ui.utils.selectBy
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.docker.utils.SingleTaskExecutor
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.docker.view.registry.DockerRegistryProvider.Configurator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.CloudBundle
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * isNew stays true until apply succeeds, and while it is true isModified reports a change without
 * comparing fields.
 */
internal class DockerRegistryConfigurable(private val registry: DockerRegistryConfiguration,
                                            treeUpdater: Runnable?,
                                            private var isNew: Boolean,
) : NamedConfigurable<DockerRegistryConfiguration>(true, treeUpdater), CheckedDisposable {

  /**
   * The combo box shows each item by its toString, so the provider's registry name is the visible
   * text.
   */
  internal data class RegistryItem(
    val provider: DockerRegistryProvider,
    val configurator: Configurator,
  ) {
    override fun toString(): String = provider.registryName
  }

  private var myRegistryName = registry.name

  /**
   * Scratch configuration for comparisons and tests: the Safe-named password methods use the plain
   * password field directly and clearing does nothing.
   */
  internal class RegistryForComparisonConfiguration : DockerRegistryConfiguration() {
    override fun setPasswordSafe(password: String) {
      setPassword(password)
    }

    override fun getPasswordSafe(): String? = getPassword()
    override fun clearPasswordSafe() {
      // no-op
    }
  }

  private val myRegistryModel = CollectionComboBoxModel<RegistryItem>()

  private val myContentWrapper = BorderLayoutPanel()
  private val myRegistryCombobox = ComboBox<RegistryItem>(myRegistryModel)
  /**
   * Result of the latest connection test; the label built in createOptionsPanel follows it through
   * afterChange.
   */
  private val myConnectionStatusText = AtomicProperty("")

  private val myMainProvider = if (isNew) DockerRegistryProvider.getDefaultProvider() else DockerRegistryProvider.getProvider(registry)

  @Volatile
  private var myIsDisposed = false

  /**
   * Supervisor scope, so one failed test job does not cancel the others; the Disposer hook below
   * cancels it when this object is disposed.
   */
  private val myScope: CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(supervisor = true)
  init {
    Disposer.register(this) { myScope.cancel() }
  }

  private val mySingleTaskExecutor: SingleTaskExecutor = SingleTaskExecutor(myScope)

  init {
    // Providers whose createConfigurator returns null are not offered; each configurator is
    // registered as a child disposable of this object.
    for (provider in DockerRegistryProvider.EP_NAME.extensions) {
      val configurator = provider.createConfigurator()
      if (configurator != null) {
        Disposer.register(this, configurator)
        myRegistryModel.add(RegistryItem(provider, configurator))
      }
    }

    myRegistryModel.selectBy { it.provider == myMainProvider }

    // Loads the registry's stored data into the initially selected configurator and shows its
    // panel.
    myRegistryModel.selected?.let {
      it.configurator?.let {
        it.applyRegistryToData(registry)
        refreshContent(it)
      }
    }

    // A provider other than the registry's own is loaded from an empty scratch configuration, so
    // the registry's data never reaches it; the panel is replaced in either case.
    myRegistryCombobox.addItemListener { e ->
      val registryItem = e.item as RegistryItem
      val configurator =  registryItem.configurator
      if (myMainProvider != registryItem.provider) {
        val tempRegistryConfig = RegistryForComparisonConfiguration()
        configurator.applyRegistryToData(tempRegistryConfig)
      }
      refreshContent(configurator)
    }
  }

  /**
   * Example: renaming "hub" to "hub2" returns true at the name check. Otherwise the form is
   * applied to a scratch copy; a ConfigurationException counts as modified, and so does any
   * difference in address, username, password or email, or a registry whose isPasswordSafe is
   * false.
   */
  override fun isModified(): Boolean {
    if (isNew) return true
    if (registry.getName() != displayName) return true

    val currentConfig = RegistryForComparisonConfiguration()
    try {
      applyTo(currentConfig)
    }
    catch (e: ConfigurationException) {
      return true
    }
    return !isConfigEqual(registry, currentConfig) || !registry.isPasswordSafe()
  }

  override fun isDisposed() = myIsDisposed

  override fun dispose() {
    myIsDisposed = true
  }

  /**
   * applyTo runs first so the provider's refresh sees the saved values; clearing isNew makes later
   * isModified calls compare fields.
   */
  override fun apply() {
    applyTo(registry)
    isNew = false
    myRegistryModel.selected!!.provider.refresh(registry)
  }

  /**
   * Needs a selected item. Copies the edited name and the provider id, then the configurator
   * writes its own fields.
   */
  private fun applyTo(config: DockerRegistryConfiguration) {
    val selectedItem = myRegistryModel.selected!!
    config.name = displayName
    config.registryProviderId = selectedItem.provider.id
    selectedItem.configurator.applyDataToRegistry(config)
  }

  /**
   * Restores the name, then reloads the selected configurator from the registry, discarding
   * unsaved form edits.
   */
  override fun reset() {
    displayName = registry.name
    updateName()
    myRegistryModel.selected!!.configurator.applyRegistryToData(registry)
  }

  /**
   * The edited name is kept apart from registry.name until applyTo copies it.
   */
  override fun getDisplayName(): String? = myRegistryName

  override fun setDisplayName(name: String?) {
    myRegistryName = name
  }

  override fun getEditableObject(): DockerRegistryConfiguration = registry

  override fun getBannerSlogan(): String? = registry.name

  override fun createOptionsPanel(): JComponent {
    val mainPanel = BorderLayoutPanel()
    // Runs a connection test each time activity is reported on the main panel.
    mainPanel.installActivityListener(this@DockerRegistryConfigurable, myScope) {
      withContext(Dispatchers.EDT, DockerRegistryConfigurableCreateOptionsPanelClosure1x1(this@DockerRegistryConfigurable))
    }
    // Captures the current modality so the first test, launched right away, can reach the EDT
    // while a modal settings dialog is open.
    val state: ModalityState = ModalityState.current()
    myScope.launch(state.asContextElement()) {
      withContext(Dispatchers.EDT, DockerRegistryConfigurableCreateOptionsPanelClosure2x1(this@DockerRegistryConfigurable))
    }

    mainPanel.addToTop(myRegistryCombobox.wrapToLabeledComponent(DockerBundle.message("DockerRegistryConfigurable.registry.text")))
    mainPanel.addToCenter(myContentWrapper)

    return panel {
      row { cell(mainPanel).align(Align.FILL) }
      group(DockerBundle.message("DockerRegistryConfigurable.test.connection.text"), false) {
        row {
          text("").applyToComponent {
            // The label is updated on each status change until this object is disposed.
            myConnectionStatusText.afterChange(this@DockerRegistryConfigurable) { text -> setText(text) }
          }
        }
      }
    }.withBorder(JBEmptyBorder(10))
  }

  private fun refreshContent(configurator: DockerRegistryProvider.Configurator) {
    // The old panel is removed and a freshly created one added; revalidate and repaint make Swing
    // lay out and draw the new content.
    myContentWrapper.removeAll()
    myContentWrapper.addToCenter(configurator.createOptionsPanel())
    myContentWrapper.revalidate()
    myContentWrapper.repaint()
  }

  //todo migrate to DialogPanel to get activityListener for all changes
  internal suspend fun testConnection() {
    // The form is written to a scratch configuration, so testing never alters the saved registry.
    val selectedRegistryItem = myRegistryModel.selected!!
    val configurator = selectedRegistryItem.configurator
    val tempConfig = RegistryForComparisonConfiguration()
    configurator.applyDataToRegistry(tempConfig)
    // Only a Configurator.Default is validated before the check; a failure shows its message, or
    // the exception class name when the message is null.
    runCatching {
      (configurator as? Configurator.Default)?.validate(tempConfig)
    }
      .onFailure {
        myConnectionStatusText.set(CloudBundle
                                        .message("cloud.status.cannot.connect", it.message ?: it.javaClass.getName()))
      }
      .onSuccess {
           myConnectionStatusText.set(CloudBundle.message("task.title.connecting"))
           // The credential check runs through the executor, and its callback shows either the
           // success text or the failure message.
           mySingleTaskExecutor.exec(
             DockerRegistryConfigurableTestConnectionClosure4x1(selectedRegistryItem, tempConfig),
             {
               if (it.isSuccess) {
                 myConnectionStatusText.set(CloudBundle.message("cloud.status.connection.successful"))
               }
               it.onFailure { throwable ->
                 myConnectionStatusText.set(CloudBundle
                                              .message("cloud.status.cannot.connect", throwable.message ?: throwable.javaClass.getName()))

               }
             }
      )
    }
  }
}

/**
 * Compares address, username, password and email; the name is checked separately in isModified.
 */
private fun isConfigEqual(config1: DockerRegistryConfiguration, config2: DockerRegistryConfiguration): Boolean =
  config1.address == config2.address
  && config1.username == config2.username
  && config1.passwordSafe == config2.passwordSafe
  && config1.email == config2.email
