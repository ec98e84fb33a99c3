/*
 * Reads compose YAML into typed beans. The shared mapper sends the root to Configuration, which
 * inspects the tree to pick the version-1 or version-2 layout. It sends environment blocks to
 * Environment, which accepts list or dictionary forms. Both deserializers call back into the same
 * mapper, so it must keep them registered.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.util.Version

private const val SERVICES_NODE_NAME = "services"

private const val VERSION_3 = "3"

/**
 * Utility class to deserialize compose using objects hierarchy definition
 */
class DockerComposeDeserializer {

  companion object {

    /**
     * Shared YAML mapper. The Kotlin module binds data class constructors, and the custom module
     * plugs in the two deserializers below.
     */
    val mapper = ObjectMapper(YAMLFactory()).registerKotlinModule().apply {
      val module: SimpleModule = SimpleModule().apply {
        addDeserializer(DockerComposeConfiguration::class.java, Configuration())
        addDeserializer(DockerComposeEnvironment::class.java, Environment())
      }
      registerModule(module)
    }

    /**
     * A textual version with major number 2 or 3 is Explicit; for example, "3.8" gives major 3.
     * Any other textual version, including one Version.from cannot parse, raises a mapping error
     * at the parser.
     */
    fun getDockerComposeConfigurationVersion(node: JsonNode, parser: JsonParser): DockerComposeVersion {
      val versionField = node["version"]
      // An unquoted YAML number such as version: 3 is not textual, so the services check
      // classifies it instead.
      val version = if (versionField != null && versionField.isTextual) {
        val version = versionField.textValue()
        when (Version.from(version)?.major?.toString()) {
          "2", VERSION_3 -> DockerComposeVersion.Explicit(version)
          else -> throw JsonMappingException.from(parser, "Unsupported docker compose configuration version: $version")
        }
      }
      else {
        // without a version field, a top-level services node marks the implicit (compose spec) format
        if (node.has(SERVICES_NODE_NAME)) {
          DockerComposeVersion.Implicit
        }
        else {
          // Any document lacking both keys lands here, including an empty mapping.
          DockerComposeVersion.V1
        }
      }
      return version
    }
  }

  class Configuration : JsonDeserializer<DockerComposeConfiguration>() {
    override fun deserialize(jp: JsonParser, context: DeserializationContext): DockerComposeConfiguration {
      // The whole value is read into a tree first so that the version can be inspected before a
      // target class is chosen.
      val node = jp.codec.readTree<JsonNode>(jp)
      val version = DockerComposeDeserializer.getDockerComposeConfigurationVersion(node, jp)
      // Explicit and Implicit share the version-2 beans. treeToValue targets the concrete class,
      // so this deserializer, registered for the base type, is not re-entered.
      val result = when (version) {
        is DockerComposeVersion.Explicit, DockerComposeVersion.Implicit -> DockerComposeDeserializer.mapper.treeToValue(node,
                                                                                                                        DockerComposeConfigurationV2::class.java)
        DockerComposeVersion.V1 -> DockerComposeDeserializer.mapper.treeToValue(node, DockerComposeConfigurationV1::class.java)
      }
      return result
    }
  }

  class Environment : JsonDeserializer<DockerComposeEnvironment>() {
    override fun deserialize(jp: JsonParser, context: DeserializationContext): DockerComposeEnvironment =
      with(jp.readValueAsTree<JsonNode>()){
        // The value may be a list of strings or a map whose values may be any scalar or null. Any
        // other node, such as a bare string, is rejected.
        when {
          isArray -> {
            val collectionType = context.typeFactory.constructCollectionType(List::class.java, String::class.java)
            val list = DockerComposeDeserializer.mapper.convertValue<List<String>>(this, collectionType)
            DockerComposeEnvironment.fromList(list)
          }
          isObject -> {
            val mapType = context.typeFactory.constructMapType(Map::class.java, String::class.java, Any::class.java)
            val fieldsMap = DockerComposeDeserializer.mapper.convertValue<Map<String, Any?>>(this, mapType)
            DockerComposeEnvironment.fromMap(fieldsMap)
          }
          else -> throw JsonMappingException.from(context.parser, "Environment is expected to be either dictionary or list")
        }
      }
  }
}
