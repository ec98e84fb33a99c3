/*
 * Namespace type with no fields whose text form has no characters.
 */
package com.intellij.docker.agent.registry.model

internal class V2Namespace {

  override fun toString(): String = ""
}
