/*
 * Exposes configurationFiles of a bound DockerComposeTargetEnvironmentConfiguration as a readable
 * and writable property reference.
 */
package com.intellij.docker.remote.compose.target

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x4x3(target: Any?)
  : MutablePropertyReference0Impl(target, DockerComposeTargetEnvironmentConfiguration::class.java,
                                  "configurationFiles",
                                  "getConfigurationFiles()Ljava/util/List;", 0
) {
  override fun get() = (this.receiver as DockerComposeTargetEnvironmentConfiguration).configurationFiles

  /**
   * The cast is to a non-null List, so a null value throws; the receiving setter stores a mutable
   * copy.
   */
  override fun set(value: Any?) {
    (this.receiver as DockerComposeTargetEnvironmentConfiguration).configurationFiles = value as List<String>
  }
}
