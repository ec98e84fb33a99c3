/*
 * Mutable property reference to builtImageTag of a bound BuildImageConfig. Both get and set cast
 * the receiver on every call, so a receiver of another type fails only when accessed.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddBuildBlockClosure3x1(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration.BuildImageConfig::class.java, "builtImageTag",
  "getBuiltImageTag()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).builtImageTag
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).builtImageTag = value as String?
  }
}
