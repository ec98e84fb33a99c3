package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything

/**
 * Fields given this shape reject an empty value.
 */
private val buildScalar: (Field) -> Unit = { field -> field.withEmptyValueAllowed(false) }

private val networkSequence: (Field) -> Unit = { field -> field.stringSequence() }

private fun YamlModelBuilder.isolation(): Field =
  withEnum("isolation", "default", "process", "hyperv")

/**
 * The list accepts both short and long entries, and the same secret reference type is used for the
 * bare entry and for "source".
 */
private fun YamlModelBuilder.secrets() {
  // short syntax is a plain secret reference, long syntax is a mapping
  invoke("secrets", SecretReferenceType(), "secretsRef:longSyntax".metaClass {
    invoke("source", SecretReferenceType())
    invoke("target", YamlModelBuilder.STRING_TYPE())
    // uid and gid are built with INTEGER_TYPE(true) while mode uses INTEGER_TYPE(false), so these
    // fields are validated differently.
    invoke("uid", YamlModelBuilder.INTEGER_TYPE(true))
    invoke("gid", YamlModelBuilder.INTEGER_TYPE(true))
    invoke("mode", YamlModelBuilder.INTEGER_TYPE(false))
  }).withMultiplicityMany()
}

/**
 * Two required integer fields mean the long-form mapping of a ulimit needs both a soft and a hard
 * value.
 */
private fun YamlModelBuilder.ulimits() {
  "ulimits" {
    // any ulimit name, either a single integer or a soft/hard pair
    "ulimit:<any-key>" {
      invoke("soft", YamlModelBuilder.INTEGER_TYPE(false)).setRequired()
      invoke("hard", YamlModelBuilder.INTEGER_TYPE(false)).setRequired()
    }.withAnyName().integerScalar()
  }
}

private fun YamlModelBuilder.extensionField() {
  // keys starting with "x-" are user extension fields with arbitrary content
  invoke(Regex("x-.*"), "extension-field", YamlAnything())
}

/**
 * Labels use a dictionary type that allows an empty value, unlike extra_hosts, and both also
 * accept a string list.
 */
private fun YamlModelBuilder.labels() {
  "labels".with(YamlModelBuilder.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE).stringSequence()
}

private fun YamlModelBuilder.extraHosts() {
  "extra_hosts".with(YamlModelBuilder.DICTIONARY_TYPE).stringSequence()
}

private fun YamlModelBuilder.deployConfig() {
  invoke("parallelism", UnsignedType())
  invoke("delay", DurationType())
  withEnum("failure_action", "continue", "rollback", "pause")
  invoke("monitor", DurationType())
  invoke("max_failure_ratio", YamlModelBuilder.NUMBER_TYPE(false))
}

private fun YamlModelBuilder.resourcesConstraints() {
  invoke("cpus", YamlModelBuilder.NUMBER_TYPE(true))
  invoke("memory", YamlModelBuilder.BYTE_TYPE())
  invoke("pids", YamlModelBuilder.INTEGER_TYPE(false))
}

private fun YamlModelBuilder.order(): Field =
  withEnum("order", "stop-first", "start-first")
