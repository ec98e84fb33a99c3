/*
 * Holds one devcontainer feature as a resource reference plus its parsed configuration. A feature
 * is built from a JSON model through extractFrom, or its configuration is read from JSON5 text
 * through FeatureConfig.fromString. From the configuration it derives container environment
 * variables and a folder name. The nested manifest classes mirror a registry manifest's schema
 * version, config descriptor and layer list.
 */
package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.JsonMappingException
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerResource
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.json5Mapper
import io.ktor.util.toUpperCasePreservingASCIIRules

data class DevcontainerFeature(
  val ref: DevcontainerResource.Ref,
  val config: FeatureConfig,
  val cachePath: String? = null,
) {
  override fun toString(): String = ref.toString()

  @get:JsonIgnore
  val featureEnv: Array<DockerEnvVar>?
    get() {
      // Gives null when the config has no options map; otherwise each option becomes one variable,
      // named by getEnvVarName and carrying the option's current value, which may be null.
      return config.options?.map {
        DockerEnvVarImpl(getEnvVarName(it.key), it.value.value)
      }?.toTypedArray()
    }

  @get:JsonIgnore
  val featureFolderName: String
    get() = "${ref.registry}-${ref.namespace}-${ref.id}-${ref.tag}".replace('/', '-')

  private class FeatureExtractor(val jsonParser: JsonParser) {

      fun extractFrom(jsonModel: JsonModel): DevcontainerFeature {
        // The id is mandatory; the exception is built on the parser so the error carries the
        // parser's location.
        if (jsonModel.id == null) throw JsonMappingException(jsonParser, DockerAgentBundle.message("devcontainer.feature.missing.mandatory.identifier"))
        val ref = DevcontainerResource.Ref(jsonModel.id)
        val id = ref.id
        // A missing options object becomes an empty map, so parsed features get an empty options
        // map, never null, and featureEnv then yields an empty array.
        val options = jsonModel.options ?: emptyMap()
        val config = FeatureConfig(
          id = id,
          options = extractOptions(options),
        )
        return DevcontainerFeature(ref, config)
      }

      private fun extractOptions(rawOptions: Map<String, String>): Map<String, FeatureOption> {
        return rawOptions.mapValues {
          // Only the value is filled; type, default and description stay null and proposals stays
          // an empty list.
          FeatureOption(value = it.value)
        }
      }
    }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class JsonModel(
    val id: String? = null,
    val options: Map<String, String>? = null,
  )

  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class FeatureConfig(val id: String? = null,
                           val version: String? = null, val name: String? = null,
                           val description: String? = null,
                           val documentationURL: String? = null, val licenseURL: String? = null,
                           val options: Map<String, FeatureOption>? = null,
                           override val containerEnv: Map<String, String>? = null,
                           override val privileged: Boolean? = null, override val init: Boolean? = null,
                           override val capAdd: List<String>? = null, override val securityOpt: List<String>? = null,
                           val entrypoint: String? = null, override val customizations: DevcontainerIdeConfig? = null,
                           val dependsOn: Map<DevcontainerResource.Ref, FeatureConfig>? = null,
                           val installsAfter: List<DevcontainerResource.Ref>? = null,
                           val legacyIds: List<String>? = null,
                           val deprecated: Boolean? = null,
                           override val mounts: List<DockerMount>? = null,
                           override val onCreateCommand: DevcontainerProperties.LifecycleScript? = null,
                           override val updateContentCommand: DevcontainerProperties.LifecycleScript? = null,
                           override val postCreateCommand: DevcontainerProperties.LifecycleScript? = null,
                           override val postStartCommand: DevcontainerProperties.LifecycleScript? = null,
                           override val postAttachCommand: DevcontainerProperties.LifecycleScript? = null,
                           val isRequired: Boolean = true,
  ) : DevcontainerProperties.BaseDynamic, DevcontainerProperties.BaseStatic {

    companion object {
      /**
       * Reads the text with the shared JSON5 mapper into a FeatureConfig.
       */
      fun fromString(content: String): FeatureConfig = json5Mapper.readValue(content, DevcontainerFeatureFeatureConfigCompanionFromStringInlinedReadValueClosure())
    }
  }

  /**
   * When value is not passed it takes the default, so FeatureOption(default = "a") has value "a".
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class FeatureOption(
    val type: String? = null, val default: String? = null, val value: String? = default,
    val proposals: List<String>? = emptyList(),
    val description: String? = null,
  ) {
    /**
     * Fields of this option win; a missing value falls back to the other option's default, not its
     * value. For example, this(value = null) merged with other(default = "lts", value = "x") gives
     * value "lts". Proposals and description always come from this option.
     */
    fun mergeWith(other: FeatureOption): FeatureOption = FeatureOption(type ?: other.type, default ?: other.default, value ?: other.default, proposals, description)
  }

  data class ManifestConfig(
    val digest: String,
    val mediaType: String,
    val size: Int,
  )

  data class ManifestLayer(
    val mediaType: String,
    val digest: String,
    val size: Int,
  )

  data class Manifest(
    val schemaVersion: Int,
    val mediaType: String,
    val config: ManifestConfig,
    val layers: List<ManifestLayer>,
  )

  companion object {
    const val FEATURE_INSTALL_SCRIPT: String = "install.sh"
    const val SUBSTITUTED_DOCKER_FILE = ".features.temp.dockerfile"

    /**
     * The parser is used only to attach location to the missing-identifier error.
     */
    fun extractFrom(jsonParser: JsonParser, jsonModel: JsonModel): DevcontainerFeature = FeatureExtractor(jsonParser).extractFrom(jsonModel)
  }

  private fun getEnvVarName(optionName: String): String {
    // Non-word characters become underscores, then any leading run of digits or underscores
    // collapses to one underscore, then the result is uppercased. For example, "node-version"
    // gives "NODE_VERSION", and "12.x" becomes "12_x" and then "_X".
    return optionName.replace(Regex("[^\\w_]"), "_").replace(Regex("^[\\d_]+"), "_").toUpperCasePreservingASCIIRules()
  }
}
