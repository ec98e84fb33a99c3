/*
 * Stores a devcontainer Config as text in the file named by the DEVCONTAINER_CONFIG_PATH
 * environment variable. Instances come only from tryCreateInstance, which returns null when the
 * variable is unset or its file is missing.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.Devcontainer.Config
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DevcontainerHostService private constructor(private val file: File) {
  suspend fun writeConfig(config: Config) {
    withContext(Dispatchers.IO) {
      // Replaces the whole file content with the encoded config.
      file.writeText(Config.encodeToString(config))
    }
  }

  suspend fun readConfig(): Config {
    val data = withContext(Dispatchers.IO) {
      file.readText()
    }

    // Only the file read runs on the IO dispatcher; decoding runs back on the caller's context.
    return Config.decodeFromString(data)
  }

  companion object {
    private val logger: Logger = LoggerFactory.getLogger(DevcontainerHostService::class.java)

    fun tryCreateInstance(): DevcontainerHostService? {
      val env = System.getenv("DEVCONTAINER_CONFIG_PATH")
      if (env == null) {
        logger.debug("Cannot find DEVCONTAINER_CONFIG_PATH environment variable")
        return null
      }

      val file = File(env)
      if (!file.exists()) {
        logger.error("DEVCONTAINER_CONFIG_PATH environment variable is persist, but file doesn't exists")
        return null
      }

      return DevcontainerHostService(file)
    }
  }
}
