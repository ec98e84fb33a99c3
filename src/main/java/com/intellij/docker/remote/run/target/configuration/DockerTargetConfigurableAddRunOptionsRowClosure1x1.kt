/*
 * Mutable property reference to runCliOptions of a bound ContainerConfig. The receiver is cast on
 * every access, and set casts to a non-null String, so null fails.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddRunOptionsRowClosure1x1(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration.ContainerConfig::class.java, "runCliOptions",
  "getRunCliOptions()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.ContainerConfig).runCliOptions
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.ContainerConfig).runCliOptions = value as String
  }
}
