/*
 * Exposes envsData of a bound DockerComposeTargetEnvironmentConfiguration as a readable and
 * writable property reference.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.execution.configuration.EnvironmentVariablesData
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x7x3(target: Any?) : MutablePropertyReference0Impl(target, DockerComposeTargetEnvironmentConfiguration::class.java, "envsData", "getEnvsData()Lcom/intellij/execution/configuration/EnvironmentVariablesData;", 0) {
  override fun get() = (this.receiver as DockerComposeTargetEnvironmentConfiguration).envsData

  /**
   * The cast is to non-null EnvironmentVariablesData, so null throws; the receiving setter keeps
   * only the variables map.
   */
  override fun set(value: Any?) {
    (this.receiver as DockerComposeTargetEnvironmentConfiguration).envsData = value as EnvironmentVariablesData
  }
}
