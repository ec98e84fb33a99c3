/*
 * Exposes waitingForDockerComposeServiceName of a bound DockerComposeTargetConfigurable as a
 * readable and writable property reference.
 */
package com.intellij.docker.remote.compose.target

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x5x2(target: Any?) : MutablePropertyReference0Impl(target, DockerComposeTargetConfigurable::class.java, "waitingForDockerComposeServiceName", "getWaitingForDockerComposeServiceName()Z", 0) {
  override fun get() = (this.receiver as DockerComposeTargetConfigurable).waitingForDockerComposeServiceName

  /**
   * The cast is to a non-null Boolean, so a null value throws.
   */
  override fun set(value: Any?) {
    (this.receiver as DockerComposeTargetConfigurable).waitingForDockerComposeServiceName = value as Boolean
  }
}
