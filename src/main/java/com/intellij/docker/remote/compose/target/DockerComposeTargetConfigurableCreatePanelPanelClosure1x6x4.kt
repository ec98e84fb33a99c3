/*
 * Exposes projectName of a bound DockerComposeTargetEnvironmentConfiguration as a readable and
 * writable property reference.
 */
package com.intellij.docker.remote.compose.target

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x4(target: Any?) : MutablePropertyReference0Impl(target, DockerComposeTargetEnvironmentConfiguration::class.java, "projectName", "getProjectName()Ljava/lang/String;", 0) {
  override fun get() = (this.receiver as DockerComposeTargetEnvironmentConfiguration).projectName

  /**
   * The cast is to a nullable String, so null clears the stored project name.
   */
  override fun set(value: Any?) {
    (this.receiver as DockerComposeTargetEnvironmentConfiguration).projectName = value as String?
  }
}
