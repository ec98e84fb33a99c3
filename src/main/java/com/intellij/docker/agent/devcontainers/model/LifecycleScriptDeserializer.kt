/*
 * Turns a lifecycle script JSON value into a LifecycleScript holding a list of Command entries.
 * The value is read as a tree, and its node type picks the shape. Any other shape throws
 * JsonMappingException.
 */
package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript.Command
import com.intellij.docker.agent.util.mapJsonTo

object LifecycleScriptDeserializer : JsonDeserializer<LifecycleScript>() {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): LifecycleScript {
    // Reading the whole tree lets each branch check node kinds and children without stepping
    // through tokens.
    val node: JsonNode = p.codec.readTree(p)
    return if (node.isTextual) {
      // A bare string such as "npm install" becomes one unnamed shell command.
      LifecycleScript(listOf(Command(shell = true, commands = listOf(node.asText()))))
    }
    else if (node.isArray) {
      // An array such as ["npm","install"] becomes one non-shell command with those arguments.
      LifecycleScript(listOf(Command(shell = false, commands = node.map { it.asText() })))
    }
    else if (node.isObject) {
      // Each named entry is a shell string, an argument list or a list of command objects
      LifecycleScript(node.fields().asSequence().flatMap { entry ->
        val (name, element) = entry
        if (element.isTextual) {
          listOf(Command(name = name, shell = true, commands = listOf(element.asText())))
        }
        else if (element.isArray) {
          // An empty array passes the all-text check and yields a named command with no arguments.
          val elements = element.elements().asSequence().toList()
          if (elements.all { it.isTextual }) {
            listOf(Command(name = name, shell = false, commands = elements.map { it.asText() }))
          }
          else if (element.all { it.isObject }) {
            // Each object is written back to JSON text and parsed as a full Command. The entry's
            // name is not applied to it.
            elements.map { it.toString().mapJsonTo<Command>() }
          }
          else throw JsonMappingException(p, "Cannot parse lifecycle script")
        }
        else throw JsonMappingException(p, "Cannot parse lifecycle script")
      }.toList())
    }
    else throw JsonMappingException(p, "Cannot parse lifecycle script")
  }
}
