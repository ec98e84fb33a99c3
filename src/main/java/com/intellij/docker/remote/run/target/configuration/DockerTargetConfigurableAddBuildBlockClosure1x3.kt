/*
 * Mutable property reference to dockerFile of a bound BuildImageConfig. Both get and set cast the
 * receiver on every call, so a receiver of another type fails only when accessed.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddBuildBlockClosure1x3(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration.BuildImageConfig::class.java, "dockerFile",
  "getDockerFile()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).dockerFile
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).dockerFile = value as String?
  }
}
