/*
 * Mutable property reference to contextFolder of a bound BuildImageConfig. Both get and set cast
 * the receiver on every call, so a receiver of another type fails only when accessed.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddBuildBlockClosure2x3(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration.BuildImageConfig::class.java, "contextFolder",
  "getContextFolder()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).contextFolder
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).contextFolder = value as String?
  }
}
