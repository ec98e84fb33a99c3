/*
 * Exposes serviceName of a bound DockerComposeTargetEnvironmentConfiguration as a readable and
 * writable property reference.
 */
package com.intellij.docker.remote.compose.target

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x5x1(target: Any?) : MutablePropertyReference0Impl(target, DockerComposeTargetEnvironmentConfiguration::class.java, "serviceName", "getServiceName()Ljava/lang/String;", 0) {
  override fun get() = (this.receiver as DockerComposeTargetEnvironmentConfiguration).serviceName

  /**
   * The cast is to a nullable String, so null clears the stored service name.
   */
  override fun set(value: Any?) {
    (this.receiver as DockerComposeTargetEnvironmentConfiguration).serviceName = value as String?
  }
}
