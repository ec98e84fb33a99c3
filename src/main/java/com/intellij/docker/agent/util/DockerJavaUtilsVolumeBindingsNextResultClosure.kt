/*
 * Wraps the DockerVolumeBindingImpl constructor as a function object that turns one binding spec
 * string into a binding.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl

// Constructor reference to DockerVolumeBindingImpl(String)
internal object DockerJavaUtilsVolumeBindingsNextResultClosure : (String) -> DockerVolumeBindingImpl {
  override fun invoke(bindingSpec: String): DockerVolumeBindingImpl = DockerVolumeBindingImpl(bindingSpec)
}
