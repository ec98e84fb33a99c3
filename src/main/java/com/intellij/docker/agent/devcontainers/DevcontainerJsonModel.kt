/*
 * Holds a parsed devcontainer.json as an immutable data class and derives adjusted copies of it.
 * Text is read through the shared JSON5 mapper. Variable substitution turns the model into a
 * Jackson tree, rewrites every string node with one regex, and maps the tree back, carrying the
 * feature set across untouched. The extension helpers all go through copy, so each returns a new
 * model and leaves the receiver as it was. The two property views expose the model through only
 * one of its interfaces, by delegation.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.json5Mapper
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.name

/**
 * The devcontainer.json file. Every property is optional, and null properties are left out when
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerJsonModel(
  override val name: String? = null,
  override val context: String? = null,
  override val dockerFile: String? = null,
  override val image: String? = null,
  override val build: DevcontainerProperties.Build? = null,
  override val appPort: List<String>? = null,
  override val dockerComposeFiles: List<String>? = null,
  override val dockerComposeService: String? = null,
  override val containerUser: String? = null,
  override val runArgs: List<String>? = null,
  override val workspaceMount: DockerMount? = null,
  override val workspaceFolder: String? = null,
  override val overrideCommand: Boolean? = null,
  override val featureSet: DevcontainerFeatureSet? = null,
  override val overrideFeatureInstallOrder: List<String>? = null,
  override val hostRequirements: DevcontainerProperties.HostRequirements? = null,
  override val initializeCommand: DevcontainerProperties.LifecycleScript? = null,
  override val waitFor: DevcontainerProperties.WaitFor? = null,
  override val init: Boolean? = null,
  override val privileged: Boolean? = null,
  override val capAdd: List<String>? = null,
  override val securityOpt: List<String>? = null,
  override val mounts: List<DockerMount>? = null,
  override val containerEnv: Map<String, String>? = null,
  override val forwardPorts: List<String>? = null,
  override val remoteUser: String? = null,
  override val remoteEnv: Map<String, String>? = null,
  override val shutdownAction: DevcontainerProperties.ShutdownAction? = null,
  override val portsAttributes: Map<String, DevcontainerProperties.PortAttribute>? = null,
  override val otherPortsAttributes: DevcontainerProperties.PortAttribute? = null,
  override val userEnvProbe: DevcontainerProperties.UserEnvProbe? = null,
  override val updateRemoteUserUID: Boolean? = null,
  override val dockerComposeRunServices: List<String>? = null,
  override val customizations: DevcontainerIdeConfig? = null,
  override val onCreateCommand: DevcontainerProperties.LifecycleScript? = null,
  override val updateContentCommand: DevcontainerProperties.LifecycleScript? = null,
  override val postCreateCommand: DevcontainerProperties.LifecycleScript? = null,
  override val postStartCommand: DevcontainerProperties.LifecycleScript? = null,
  override val postAttachCommand: DevcontainerProperties.LifecycleScript? = null,
) : DevcontainerJsonFileStaticProperties, DevcontainerJsonFileDynamicProperties {

  companion object {
    /**
     * Reads devcontainer.json text, which may hold comments and trailing commas.
     */
    fun fromString(content: String): DevcontainerJsonModel =
      json5Mapper.readValue(content, DevcontainerJsonModelCompanionFromStringInlinedReadValueClosure())
  }

  /**
   * Substitutes the devcontainer.json variables in every string of the model: `${localEnv:NAME}`
   * (with an optional `:default`) from [remoteEnv], `${localWorkspaceFolder}` and
   * `${localWorkspaceFolderBasename}` from [workspaceDir], `${containerWorkspaceFolder}` and
   * `${containerWorkspaceFolderBasename}` from [workspaceTarget], and `${devcontainerId}` from
   * [imageName]. A variable whose value is not known is left as written, and so is
   * `${containerEnv:NAME}`, which only the container can resolve. Features are kept as they are.
   */
  class ModelNormalizer(
    private val imageName: String? = null,
    private val remoteEnv: Map<String, String>,
    private val workspaceDir: Path?,
    private val workspaceTarget: String?,
  ) {
    /**
     * The "features" key is removed from the tree before the walk, so feature strings are neither
     * substituted nor read back. The original featureSet is then restored on the result, so the
     * returned model differs from the input only in rewritten strings.
     */
    fun normalizeModel(model: DevcontainerJsonModel): DevcontainerJsonModel {
      val tree = json5Mapper.valueToTree<ObjectNode>(model)
      tree.remove("features")
      val normalized = json5Mapper.treeToValue(normalize(tree), DevcontainerJsonModel::class.java)
      // The tree no longer carries features, so copy puts the caller's feature set back.
      return normalized.copy(featureSet = model.featureSet)
    }

    /**
     * Walks the tree recursively. Text gets a fresh node, objects and arrays are rewritten in
     * place and returned, and numbers, booleans and nulls pass through unchanged.
     */
    private fun normalize(node: JsonNode): JsonNode = when {
      node.isTextual -> TextNode(normalize(node.textValue()))
      // properties() is snapshotted into a list first, so set can replace values while the loop
      // runs.
      node is ObjectNode -> node.apply { properties().toList().forEach { (key, value) -> set<JsonNode>(key, normalize(value)) } }
      // set(i, ...) replaces each element at its index, so order and length are kept.
      node is ArrayNode -> node.apply { toList().forEachIndexed { i, value -> set(i, normalize(value)) } }
      else -> node
    }

    /**
     * With remoteEnv {HOME=/home/u}, "${localEnv:HOME}/x" becomes "/home/u/x".
     * "${localEnv:NOPE:dflt}" becomes "dflt". "${localEnv:NOPE}" becomes an empty string.
     */
    private fun normalize(value: String): String = VARIABLE_REGEX.replace(value) { match ->
      val (kind, argument) = match.destructured
      // The default is everything after the first colon, so "NAME:a:b" gives "a:b". "NAME:" gives
      // an empty default, and an argument without a colon gives null.
      val default = argument.substringAfter(':', "").takeIf { argument.contains(':') }
      // A branch that yields null falls back to match.value, leaving the text as written. The env
      // branches never yield null because they end in "". Example: target "/workspaces/app/" is
      // trimmed to "/workspaces/app" and gives basename "app".
      when (kind) {
        "localEnv", "env" -> remoteEnv[argument.substringBefore(':')] ?: default ?: ""
        "localWorkspaceFolder" -> workspaceDir?.invariantSeparatorsPathString
        "localWorkspaceFolderBasename" -> workspaceDir?.name
        "containerWorkspaceFolder" -> workspaceTarget
        "containerWorkspaceFolderBasename" -> workspaceTarget?.trimEnd('/')?.substringAfterLast('/')
        "devcontainerId" -> imageName
        else -> null
      } ?: match.value
    }

    private companion object {
      /**
       * Group 1 is the kind, made of word characters. Group 2 is the optional argument after the
       * first colon, up to the first closing brace. When group 2 is absent, destructured yields ""
       * for it, so "${devcontainerId}" has an empty argument.
       */
      private val VARIABLE_REGEX = Regex("""\$\{(\w+)(?::([^}]*))?}""")
    }
  }
}

/**
 * Existing mounts come first, then the given ones in argument order. A null list counts as empty,
 * so the result is never null.
 */
fun DevcontainerJsonModel.appendMounts(vararg mounts: DockerMount) = copy(
  mounts = this.mounts.orEmpty() + mounts
)

/**
 * Only fills an unset folder; any value already present, even an empty string, is kept.
 */
fun DevcontainerJsonModel.specifyWorkspaceFolderIfNull(folder: String) = copy(
  workspaceFolder = this.workspaceFolder ?: folder
)

/**
 * A key already present is overwritten by the new pair, and among duplicate keys in envs the last
 * one wins.
 */
fun DevcontainerJsonModel.appendContainerEnvs(vararg envs: Pair<String, String>) = copy(
  containerEnv = this.containerEnv.orEmpty() + envs
)

/**
 * Same rule as the folder: an existing workspaceMount always wins.
 */
fun DevcontainerJsonModel.specifyWorkspaceMountIfNull(mount: DockerMount) = copy(
  workspaceMount = this.workspaceMount ?: mount
)

// Ports without an explicit attribute entry get a default PortAttribute.
fun DevcontainerJsonFileDynamicProperties.associateForwardPortsWithAttributes(): Map<String, DevcontainerProperties.PortAttribute> = forwardPorts
  ?.associate { forwardPort ->
    forwardPort to (portsAttributes?.get(forwardPort) ?: DevcontainerProperties.PortAttribute())
  }
  .orEmpty()

// View of the model restricted to its static properties.
val DevcontainerJsonModel.staticProperties: DevcontainerJsonFileStaticProperties
  get() {
    // The receiver is captured in a local so the delegate is the model itself. The anonymous
    // object is not the data class, so the view offers no copy or dynamic properties.
    val jsonModel = this
    return object : DevcontainerJsonFileStaticProperties by jsonModel {}
  }

// View of the model restricted to its dynamic properties.
val DevcontainerJsonModel.dynamicProperties: DevcontainerJsonFileDynamicProperties
  get() {
    // Same construction as the static view, restricted to the dynamic interface.
    val jsonModel = this
    return object : DevcontainerJsonFileDynamicProperties by jsonModel {}
  }

/**
 * A top-level context takes precedence over build.context; null when neither is set.
 */
val DevcontainerJsonModel.effectiveContext: String? get() = context ?: build?.context

/**
 * A top-level dockerFile takes precedence over build.dockerfile; null when neither is set.
 */
val DevcontainerJsonModel.effectiveDockerfile: String? get() = dockerFile ?: build?.dockerfile
