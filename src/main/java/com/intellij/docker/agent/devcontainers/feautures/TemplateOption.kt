/*
 * Describes one template option; description, proposals and enum default to empty, while type and
 * default must be given.
 */
package com.intellij.docker.agent.devcontainers.feautures

import org.jetbrains.annotations.Nls

data class TemplateOption(
  val id: String?,
  val type: String,
  @Nls
  val description: String = "",
  val proposals: List<String> = emptyList(),
  val enum: List<String> = emptyList(),
  @Nls
  val default: String
)
