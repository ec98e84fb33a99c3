/*
 * Manages Docker registry providers, which are found through an extension point, and the tree
 * roots they build for each registry configuration. The companion resolves which provider applies
 * to a configuration and forwards the call to it. Each provider keeps its roots in its own cache,
 * guarded by a lock and keyed by object identity. Configurator.Default is a settings form whose
 * fields are bound to three properties, which it copies to and from a configuration.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.ui.utils.bindText
import com.intellij.docker.view.registry.node.DockerNamespaceNode
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.text.nullize
import java.util.IdentityHashMap
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent
import org.jetbrains.annotations.ApiStatus

/**
 * Subclasses supply the name, the id, an optional configurator and the way a root is built.
 */
@ApiStatus.Experimental
abstract class DockerRegistryProvider {

  /**
   * Keys are compared by identity, so two equal configurations that are different objects get
   * separate roots.
   */
  private val myCache = IdentityHashMap<DockerRegistryConfiguration, DockerRegistryRoot?>()

  /**
   * Guards every read and write of myCache except removeRegistryRoot.
   */
  private val myLock = Object()

  abstract val registryName: String
  abstract val id: String
  abstract fun createConfigurator(): Configurator?

  open fun isApplicableTo(registry: DockerRegistryConfiguration): Boolean {
    return registry.registryProviderId == id
  }

  /**
   * Copies the non-null roots while holding the lock, so callers can iterate the result without
   * holding it.
   */
  fun getAllRegistryNodes(): List<DockerRegistryRoot> = synchronized(myLock) { myCache.values.filterNotNull().toList() }

  open suspend fun checkCredentials(registry: DockerRegistryConfiguration) {
    // Builds a fresh root outside the cache and returns without checking when no root can be
    // built.
    val node = doGetRegistryRoot(registry) ?: return

    try {
      // A missing username or password is sent as an empty string.
      val userData = DockerRegistry.Userdata(registry.username ?: "", registry.passwordSafe ?: "")
      node.checkCredentials(userData)
    }
    finally {
      // The root belongs only to this call, so it is disconnected even when the check throws.
      node.disconnect()
    }
  }

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<DockerRegistryProvider>("com.intellij.docker.registry.provider")

    /**
     * Throws NullPointerException if no registered extension is a DockerHubRegistryProvider.
     */
    @JvmStatic
    fun getDefaultProvider(): DockerRegistryProvider = EP_NAME.getExtensionList().firstOrNull { it is DockerHubRegistryProvider }!!

    /**
     * The first applicable provider in extension order wins; otherwise a new
     * DockerDummyRegistryProvider is made on each call.
     */
    fun getProvider(registry: DockerRegistryConfiguration): DockerRegistryProvider =
      EP_NAME.getExtensionList().firstOrNull { it.isApplicableTo(registry) } ?: DockerDummyRegistryProvider()

    /**
     * Removes the root from every provider's cache, because the caller need not know which
     * provider built it.
     */
    fun removeRegistryRoot(registry: DockerRegistryConfiguration) {
      EP_NAME.getExtensionList().forEach { it.removeRegistryRoot(registry) }
    }

    fun getRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot? {
      return getProvider(registry).getRegistryRoot(registry)
    }

    /**
     * Returns the match from the first provider, in extension order, that finds one.
     */
    fun getFirstRegistryByAddress(address: String): DockerRegistryConfiguration? {
      EP_NAME.getExtensionList().forEach {
        val registry = it.getRegistryByAddress(address)
        if (registry != null) {
          return registry
        }
      }
      return null
    }
  }

  fun removeRegistryRoot(registry: DockerRegistryConfiguration) {
    // The removed root is disconnected; an entry holding null is dropped without a call.
    myCache.remove(registry)?.disconnect()
  }

  // Providers that cannot build a root are cached as null
  fun getRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot? = synchronized(myLock) {
    // The builder runs while myLock is held, and UnsupportedOperationException from it becomes
    // null.
    myCache.getOrPut(registry) {
      try {
        doGetRegistryRoot(registry)
      }
      catch (e: UnsupportedOperationException) {
        null
      }
    }
  }

  fun getRegistryByAddress(address: String): DockerRegistryConfiguration? = DockerRegistryManager.getInstance().registries.firstOrNull {
    // The address and this provider's id must both match; the first such registry in the manager's
    // list is returned.
    WebAddress(it.address).equalsWithoutProtocol(address) && it.registryProviderId == id
  }

  fun refresh(registry: DockerRegistryConfiguration) {
    // Only refreshes a root that is already cached and never builds one.
    synchronized(myLock) { myCache[registry]?.refresh() }
  }

  fun getNamespacesFor(registry: DockerRegistryConfiguration): CompletableFuture<List<DockerNamespaceNode>> =
    DockerMainCoroutineScopeHolder.getInstance().future {
      getRegistryRoot(registry)?.getNamespaceNodes() ?: emptyList()
    }

  /**
   * May return null or throw UnsupportedOperationException; getRegistryRoot turns that exception
   * into null, but checkCredentials does not catch it.
   */
  protected abstract fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot?

  interface Configurator : Disposable {
    fun createOptionsPanel(): JComponent

    fun getDefaultAddress(): String?

    fun applyDataToRegistry(registry: DockerRegistryConfiguration)
    fun applyRegistryToData(registry: DockerRegistryConfiguration)

    open class Default(
      private val addressEnabled: Boolean = true,
      private val showUsername: Boolean = true,
      private val passwordTitle: String = DockerBundle.message("DockerRegistryConfigurable.password.text"),
      private val addressDefaultText: String? = null
    ) : Configurator {
      // The panel is built on the first createOptionsPanel call; dispose drops it so the next call
      // builds it again.
      private val myPanel = SynchronizedClearableLazy {
        panel {
          row {
            textField()
              .label(DockerBundle.message("DockerRegistryConfigurable.address.text"))
              .enabled(addressEnabled)
              .align(Align.FILL)
              .component.bindText(::address, this@Default)
          }.layout(RowLayout.PARENT_GRID)

          // With the row hidden, username still keeps the value that applyRegistryToData copied
          // in, and applyDataToRegistry writes it back.
          if (showUsername) {
            row {
              textField()
                .label(DockerBundle.message("DockerRegistryConfigurable.username.text"))
                .align(Align.FILL)
                .component.bindText(::username, this@Default)
            }.layout(RowLayout.PARENT_GRID)
          }

          row {
            passwordField()
              .label(passwordTitle)
              .align(Align.FILL)
              .component.bindText(::password, this@Default)
          }.layout(RowLayout.PARENT_GRID)
        }
      }

      protected var address: String = ""
      protected var username: String = ""
      protected var password: String = ""

      // Reads the values stored in the registry, not the form fields, so form edits count only
      // after applyDataToRegistry.
      @Throws(RuntimeConfigurationException::class)
      internal open fun validate(registry: DockerRegistryConfiguration) {
        defaultUsernameValidation(registry.username)
        defaultPasswordValidation(registry.password)
      }

      companion object {
        @Throws(RuntimeConfigurationException::class)
        protected fun defaultUsernameValidation(username: String?) {
          // Whitespace-only values such as "  " are rejected as well as null.
          if (username.isNullOrBlank()) {
            throw RuntimeConfigurationException(DockerBundle.message("DockerRegistryConfigurable.error.username.required"))
          }
        }

        @JvmStatic
        @Throws(RuntimeConfigurationException::class)
        protected fun defaultPasswordValidation(password: String?) {
          if (password.isNullOrBlank()) {
            throw RuntimeConfigurationException(DockerBundle.message("DockerRegistryConfigurable.error.password.required"))
          }
        }
      }

      final override fun applyRegistryToData(registry: DockerRegistryConfiguration) {
        password = registry.passwordSafe ?: ""
        // nullize(true) also turns a blank address into null, so "   " falls back to
        // getDefaultAddress() and then to "".
        address = registry.address.nullize(true) ?: getDefaultAddress() ?: ""
        username = registry.username ?: ""
      }

      final override fun applyDataToRegistry(registry: DockerRegistryConfiguration) {
        // All three fields are written, including empty strings.
        registry.setAddress(address)
        registry.username = username
        registry.setPasswordSafe(password)
      }

      final override fun dispose() {
        myPanel.drop()
      }

      final override fun createOptionsPanel(): JComponent {
        // Returns the same component on each call until dispose.
        return myPanel.value
      }

      override fun getDefaultAddress(): String? {
        return addressDefaultText
      }
    }
  }
}
