/*
 * Declares an application service exposing the askPassEnvs map; getInstance looks it up and
 * throws, naming the class loader and current client, when none is registered.
 */
package com.intellij.docker.auth

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager

interface SshGuiAuthService {
  val askPassEnvs: Map<String, String>

  companion object {
    fun getInstance(): SshGuiAuthService {
      val serviceClass = SshGuiAuthService::class.java
      return ApplicationManager.getApplication().getService(serviceClass)
             ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
    }
  }
}
