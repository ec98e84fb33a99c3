/*
 * Resolves registry credentials for a Docker host by reading config.json from a configured folder
 * and running external docker-credential-* helper executables. Default rereads the config on each
 * call and picks the helper listed for the host under credHelpers, falling back to the global
 * store. It runs that helper's get command with the host as input and maps the JSON reply into an
 * AuthConfig. Listing hosts runs each distinct helper's list command and concatenates their keys.
 * The only state kept between calls is a list of get outputs that failed to parse.
 */
package com.intellij.docker.agent.auth

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.readJsonTree
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File
import java.io.IOException

interface DockerAuthProvider {

  /**
   * Returns auth config for given host or null if no config is found
   */
  suspend fun getAuthConfig(host: String): AuthConfig?

  /**
   * Returns all hosts supported by defined helpers & stores (might overlap)
   */
  suspend fun listAllSupportedHosts(): List<String>

  companion object {
    // A helper name from the config is appended to this prefix to form the executable, so "pass"
    // becomes "docker-credential-pass".
    const val HELPER_EXECUTABLE_PREFIX = "docker-credential-"
  }

  fun interface Creator {
    fun create(dockerConfigPath: String?): DockerAuthProvider
  }

  class Default(cliFacade: DockerCliFacade,
                private val configFolderPath: String?) : DockerAuthProvider {

    /**
     * Raw get outputs that failed to parse; an identical later output returns null at once,
     * without parsing or logging again.
     */
    private val cachedErrorGetOutputs = mutableListOf<String>()
    private val runner: DockerHelperRunner = DockerHelperRunner(
      cliFacade = cliFacade
    )

    override suspend fun getAuthConfig(host: String): AuthConfig? {
      if (host.isBlank()) return null
      // The config is reread on every lookup, so edits to config.json apply without creating a new
      // provider.
      val configNode = parseDockerConfig() ?: return null

      // try cred helpers first, then cred store
      return getAuthFromHelper(configNode, host)
             ?: getAuthFromStore(configNode, host)
    }

    override suspend fun listAllSupportedHosts(): List<String> {
      val node = parseDockerConfig()
      return if (node != null) {
        // Hosts may repeat across helpers, and a helper whose list fails adds nothing rather than
        // aborting the whole listing.
        allHelpersAndStores(node)
          .flatMap { listSupportedHostsAndUsers(it).keys }
      }
      else {
        listOf()
      }
    }

    private suspend fun getAuthFromHelper(config: JsonNode, host: String): AuthConfig? {
      val name = credHelperForHost(config, host) ?: return null
      return parseHelperGetOutput(helperName = name, host = host)
    }

    private suspend fun getAuthFromStore(config: JsonNode, host: String): AuthConfig? {
      val name = credStore(config) ?: return null
      return parseHelperGetOutput(helperName = name, host = host)
    }

    private suspend fun listSupportedHostsAndUsers(helperName: String): Map<String, String> {
      val output = try {
        doLaunchHelperList(helperName = helperName)
      }
      catch (e: Exception) {
        logger.warn("Can't launch `list` for helper $helperName", e)
        return mapOf()
      }
      if (logger.isTraceEnabled) {
        logger.trace("`$helperName list` returned `$output`")
      }
      return try {
        // The reply must be a JSON object of host to username; callers use only its keys.
        output.mapJsonTo(object : TypeReference<Map<String, String>>() {})
      }
      catch (e: Exception) {
        logger.warn("Can't parse helper `list` response from $helperName: `$output`", e)
        return mapOf()
      }
    }

    private suspend fun parseHelperGetOutput(helperName: String, host: String): AuthConfig? {
      val output = try {
        doLaunchHelperGet(helperName = helperName, host = host)
      }
      catch (e: Exception) {
        logger.warn("Can't launch `get` for helper `${helperName}` for host: $host", e)
        return null
      }
      // This check runs before parsing, so a known bad reply is skipped silently.
      if (cachedErrorGetOutputs.contains(output)) return null
      // the output carries the credentials secret, so it is not logged
      if (logger.isTraceEnabled) {
        logger.trace("`$helperName get $host` returned a response")
      }
      return try {
        output.mapJsonTo<HelperCredentials>().toAuthConfig()
      }
      catch (e: Exception) {
        logger.warn("Can't parse helper `get` response from $helperName for host: $host", e)
        // The output is remembered only on a parse failure; a launch failure is not cached.
        cachedErrorGetOutputs.add(output)
        null
      }
    }

    @Throws(IOException::class)
    private suspend fun doLaunchHelperGet(helperName: String, host: String): String {
      return runner.executeCredentialsHelper(
        dockerCredsExecutable = helperExecutable(helperName),
        args = listOf("get"),
        input = host
      )
    }

    @Throws(IOException::class)
    private suspend fun doLaunchHelperList(helperName: String): String {
      return runner.executeCredentialsHelper(
        dockerCredsExecutable = helperExecutable(helperName),
        args = listOf("list")
      )
    }

    private fun helperExecutable(helperName: String): String {
      return HELPER_EXECUTABLE_PREFIX + helperName
    }

    /**
     * Both the folder and its config.json must exist. A null path, a missing file or an
     * IOException while reading each log a warning and give null.
     */
    private fun parseDockerConfig(): JsonNode? {
      val configFile = configFolderPath
                         ?.let { File(it).takeIf { it.exists() && it.isDirectory } }
                         ?.let { File(it, "config.json").takeIf { it.exists() && it.isFile } }
      if (configFile == null) {
        logger.warn("Can't access config file in folder: $configFolderPath")
        return null
      }
      try {
        return configFile.readJsonTree()
      }
      catch (e: IOException) {
        logger.warn("Can't read config file at $configFile", e)
        return null
      }
    }

    companion object {

      private const val CRED_HELPERS_NODE = "credHelpers"
      private const val CRED_STORE_NODE_OLD = "credsStore"
      private const val CRED_STORE_NODE_NEW = "credStore"

      private fun credHelperForHost(root: JsonNode, host: String): String? {
        return root.get(CRED_HELPERS_NODE)?.get(host)?.safeAsText()
      }

      private fun credStore(root: JsonNode): String? {
        // The older credsStore key is checked first, so when both keys are present it wins over
        // credStore.
        return (root.get(CRED_STORE_NODE_OLD) ?: root.get(CRED_STORE_NODE_NEW))?.safeAsText()
      }

      /**
       * Gathers the store name plus every helper value under credHelpers; nulls are dropped and
       * the set removes duplicates, so a helper used for several hosts is listed once.
       */
      private fun allHelpersAndStores(root: JsonNode): Set<String> {
        val result = mutableListOf<String?>()
        result.add(credStore(root))
        root.get(CRED_HELPERS_NODE)?.let { groupNode ->
          // credHelpers maps hosts to helper names
          for (helperNode in groupNode) {
            helperNode.safeAsText()?.let { result.add(it) }
          }
        }
        return result.filterNotNull()
          .toSet()
      }

      private fun JsonNode.safeAsText(): String? {
        // Non-textual values such as numbers or objects give null instead of being coerced to text
        // by asText.
        return takeIf { !this.isMissingNode && this.isTextual }?.asText()
      }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HelperCredentials {
      @JsonProperty("ServerURL")
      var host: String? = null

      @JsonProperty("Username")
      var username: String? = null

      @JsonProperty("Secret")
      var secret: String? = null

      fun toAuthConfig(): AuthConfig {
        val result = AuthConfig()
          .withRegistryAddress(host)
          .withUsername(username)
        // A "<token>" username marks the secret as an identity token; any other username means the
        // secret is a password.
        if (username == "<token>") {
          result.withIdentityToken(secret)
        }
        else {
          result.withPassword(secret)
        }
        return result
      }
    }
  }
}

/**
 * A lazily created logger shared by every instance, named after Default.
 */
private val logger: Logger by lazy { LoggerFactory.getLogger(DockerAuthProvider.Default::class.java) }
