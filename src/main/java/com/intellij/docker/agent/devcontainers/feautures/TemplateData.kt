/*
 * Models template metadata. Options are read through TemplateOptionDeserializer. When omitted,
 * options defaults to null while platforms defaults to an empty list.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import org.jetbrains.annotations.Nls

data class TemplateData(
  val id: String,
  val version: String,
  @Nls
  val name: String,
  @Nls
  val description: String?,
  @Nls
  val documentationURL: String?,
  val licenseURL: String?,
  @JsonDeserialize(using = TemplateOptionDeserializer::class)
  val options: List<TemplateOption>? = null,
  val platforms: List<String> = emptyList(),
  @Nls
  val publisher: String?
)
