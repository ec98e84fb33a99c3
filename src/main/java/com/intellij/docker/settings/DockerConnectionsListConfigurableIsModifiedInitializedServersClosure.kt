package com.intellij.docker.settings

import com.intellij.openapi.ui.NamedConfigurable

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same bound reference to isInitialized; the receiver must be a DockerConnectionsListConfigurable,
 * or the cast in invoke throws ClassCastException.
 */
internal class DockerConnectionsListConfigurableIsModifiedInitializedServersClosure(receiver: Any?) :
  FunctionReferenceImpl(1, receiver, DockerConnectionsListConfigurable::class.java, "isInitialized", "isInitialized(Lcom/intellij/openapi/ui/NamedConfigurable;)Z", 0),
  Function1<NamedConfigurable<*>, Boolean> {
  override fun invoke(p0: NamedConfigurable<*>): Boolean = (receiver as DockerConnectionsListConfigurable).isInitialized(p0)
}
