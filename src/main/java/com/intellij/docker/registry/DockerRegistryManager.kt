/*
 * Application-level store of registry configurations, persisted to docker.xml without roaming. The
 * live list is copy-on-write, so readers can iterate while another thread adds or removes, and
 * both the registries property and getState hand out copies. Add and remove publish synchronously
 * on the message bus topic, so listeners run before the call returns.
 */
package com.intellij.docker.registry

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection
import java.util.EventListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the configured registries; additions and removals are published on [Listener.TOPIC].
 */
@Service(Service.Level.APP)
@com.intellij.openapi.components.State(
  name = "DockerRegistryManager",
  storages = [Storage("docker.xml", roamingType = RoamingType.DISABLED)],
  category = SettingsCategory.TOOLS,
)
class DockerRegistryManager private constructor() : PersistentStateComponent<DockerRegistryManager.State> {
  private val myRegistries = CopyOnWriteArrayList<DockerRegistryConfiguration>()

  /**
   * A snapshot: later additions and removals don't show in the returned list.
   */
  val registries: List<DockerRegistryConfiguration>
    get() = myRegistries.toList()

  fun addRegistry(registry: DockerRegistryConfiguration) {
    // Duplicates are not checked: adding the same configuration twice holds it twice and announces
    // two additions.
    myRegistries.add(registry)
    ApplicationManager.getApplication().messageBus.syncPublisher(Listener.TOPIC).registryAdded(registry)
  }

  fun removeRegistry(registry: DockerRegistryConfiguration) {
    // Only a registry that was held is announced as removed.
    if (myRegistries.remove(registry)) {
      ApplicationManager.getApplication().messageBus.syncPublisher(Listener.TOPIC).registryRemoved(registry)
    }
  }

  data class State(
    @Property(surroundWithTag = false) @XCollection val registries: MutableList<DockerRegistryConfiguration> = mutableListOf()
  )

  /**
   * A fresh mutable copy, so the serializer never works on the live list.
   */
  override fun getState(): State = State(myRegistries.toMutableList())

  override fun loadState(state: State) {
    /**
     * Loading replaces rather than merges: registries held before are dropped, and no listener is
     * told.
     */
    myRegistries.clear()
    myRegistries.addAll(state.registries)
  }

  interface Listener : EventListener {
    fun registryAdded(registry: DockerRegistryConfiguration)

    fun registryRemoved(registry: DockerRegistryConfiguration)

    companion object {
      @JvmField
      val TOPIC: Topic<Listener> = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): DockerRegistryManager = service()

    /**
     * "Docker Registry", or with a number appended when a registry of that name exists already.
     */
    @JvmStatic
    fun generateUniqueRegistryName(): String =
      UniqueNameGenerator.generateUniqueName("Docker Registry", getInstance().registries.mapNotNull { it.name })
  }
}
