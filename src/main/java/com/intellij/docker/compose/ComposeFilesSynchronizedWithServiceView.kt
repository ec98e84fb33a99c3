/*
 * Keeps an application-wide set of file pointers that is saved as a list of URLs in docker.xml and
 * is not roamed. Adding or removing a URL notifies listeners on TOPIC, and loadState rebuilds the
 * pointers from the saved URLs.
 */
package com.intellij.docker.compose

import com.intellij.docker.utils.toVirtualFilePointer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.util.messages.Topic
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection

@com.intellij.openapi.components.State(
  name = "ComposeFilesSynchronizedWithServiceView",
  storages = [Storage("docker.xml", roamingType = RoamingType.DISABLED)],
  category = SettingsCategory.TOOLS,
  exportable = true
)
class ComposeFilesSynchronizedWithServiceView private constructor() : PersistentStateComponent<ComposeFilesSynchronizedWithServiceView.State> {

  private val filesSynchronizedWithServiceView= mutableSetOf<VirtualFilePointer>()
  private val settingsChangePublisher = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)
  /**
   * Pointers whose file does not currently resolve are left out, but they stay in the set.
   */
  val files : List<VirtualFile>
    get() = filesSynchronizedWithServiceView.mapNotNull { it.file }
  fun addFile(url: String) {
    val virtualFilePointer = url.toVirtualFilePointer()
    if (virtualFilePointer != null) {
      filesSynchronizedWithServiceView.add(virtualFilePointer)
    }
    // Listeners are notified even when the URL yields no pointer and nothing was added.
    settingsChangePublisher.run()
  }

  fun removeFile(url: String) {
    // Matching is by exact URL string, and listeners are notified whether or not anything was
    // removed.
    filesSynchronizedWithServiceView.removeIf { it.url == url }
    settingsChangePublisher.run()
  }

  companion object {
    @JvmField
    val TOPIC: Topic<Runnable> = Topic(Runnable::class.java, Topic.BroadcastDirection.TO_CHILDREN)

    fun getInstance(): ComposeFilesSynchronizedWithServiceView = ApplicationManager.getApplication()
      .service<ComposeFilesSynchronizedWithServiceView>()
  }

  /**
   * Every pointer's URL is saved, including those whose file does not resolve now.
   */
  override fun getState(): State = State(
    filesSynchronizedWithServiceView.map { it.url }
  )

  override fun loadState(state: State) {
    // Stored URLs that yield no pointer are dropped, and the rest are added to whatever the set
    // already holds.
    filesSynchronizedWithServiceView.addAll(state.filesSynchronizedWithServiceView.mapNotNull { it.toVirtualFilePointer() })
  }

  data class State(@Property(surroundWithTag = false) @XCollection val filesSynchronizedWithServiceView: List<String> = mutableListOf())
}
