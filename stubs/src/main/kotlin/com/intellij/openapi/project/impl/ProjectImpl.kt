// Stand-in for the IDE platform's project: a folder with its own services, a message bus under the application's, and the application's extension area.
package com.intellij.openapi.project.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.impl.ComponentManagerBase
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

open class ProjectImpl(private val projectName: String, private val basePath: String?, private val isDefaultProject: Boolean = false) :
  ComponentManagerBase(
    (ApplicationManager.getApplication() as? ComponentManagerBase)?.messageBusImpl,
    (ApplicationManager.getApplication() as? ComponentManagerBase)?.coroutineScope
  ), Project {

  init {
    Disposer.register(ApplicationManager.getApplication(), this)
  }

  override fun getName(): String = projectName

  override fun getBasePath(): String? = basePath

  override fun getBaseDir(): VirtualFile? = basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

  override fun getProjectFilePath(): String? = basePath?.let { "$it/.idea/misc.xml" }

  override fun getLocationHash(): String = Integer.toHexString((basePath ?: projectName).hashCode())

  override fun isDefault(): Boolean = isDefaultProject

  override fun isOpen(): Boolean = !isDisposed

  override fun isInitialized(): Boolean = !isDisposed

  /**
   * This gives the application's extension area, unlike the platform, where each project has an
   * extension area of its own.
   */
  override fun getExtensionArea(): ExtensionsArea = ApplicationManager.getApplication().extensionArea

  override fun toString(): String = "Project(name=$projectName, basePath=$basePath)"
}
