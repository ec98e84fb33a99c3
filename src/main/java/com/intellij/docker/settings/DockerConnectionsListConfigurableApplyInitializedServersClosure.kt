package com.intellij.docker.settings

import com.intellij.openapi.ui.NamedConfigurable

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference bound to a DockerConnectionsListConfigurable receiver; invoking it forwards
 * the configurable to that receiver's isInitialized and returns its answer.
 */
internal class DockerConnectionsListConfigurableApplyInitializedServersClosure(receiver: Any?) :
  FunctionReferenceImpl(1, receiver, DockerConnectionsListConfigurable::class.java, "isInitialized", "isInitialized(Lcom/intellij/openapi/ui/NamedConfigurable;)Z", 0),
  Function1<NamedConfigurable<*>, Boolean> {
  override fun invoke(p0: NamedConfigurable<*>): Boolean = (receiver as DockerConnectionsListConfigurable).isInitialized(p0)
}
