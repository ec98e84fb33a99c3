/*
 * Mutable property reference to tagToPull of a bound PullImageConfig. Both get and set cast the
 * receiver on every call, so a receiver of another type fails only when accessed.
 */
package com.intellij.docker.remote.run.target.configuration

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddPullBlockClosure(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration.PullImageConfig::class.java, "tagToPull",
  "getTagToPull()Ljava/lang/String;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration.PullImageConfig).tagToPull
  override fun set(value: Any?) {
    (receiver as DockerTargetEnvironmentConfiguration.PullImageConfig).tagToPull = value as String?
  }
}
