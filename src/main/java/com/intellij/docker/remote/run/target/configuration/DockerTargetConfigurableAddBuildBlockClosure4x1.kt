/*
 * Mutable property reference to rebuildEveryTime of a bound BuildImageConfig. The receiver is cast
 * on every access, and set casts to a non-null Boolean, so null fails.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddBuildBlockClosure4x1(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration.BuildImageConfig::class.java, "rebuildEveryTime",
  "getRebuildEveryTime()Z", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).rebuildEveryTime
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.BuildImageConfig).rebuildEveryTime = value as Boolean
  }
}
