/*
 * Mutable property reference to projectRootOnTarget of a bound
 * DockerTargetEnvironmentConfiguration. The receiver is cast on every access, and set casts to a
 * non-null String, so null fails.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableProjectPathOnRootRowClosure(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration::class.java, "projectRootOnTarget",
  "getProjectRootOnTarget()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration).projectRootOnTarget
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration).projectRootOnTarget = value as String
  }
}
