package com.intellij.docker

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * Parent for disposables that must live as long as the plug-in and no longer.
 */
@Service(Service.Level.APP)
class DockerPluginDisposable : Disposable {
  override fun dispose() {}

  companion object {
    @JvmStatic
    fun getInstance(): DockerPluginDisposable = service()
  }
}
