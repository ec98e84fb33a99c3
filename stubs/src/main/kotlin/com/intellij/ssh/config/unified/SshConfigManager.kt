// Stand-in for the IDE platform's SshConfigManager: the SSH hosts known to the application, kept in memory.
package com.intellij.ssh.config.unified

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class SshConfigManager private constructor() {
  private val configs = CopyOnWriteArrayList<SshConfig>()

  fun getConfigs(): List<SshConfig> = configs.toList()

  fun addConfig(config: SshConfig) {
    configs.removeIf { it.id == config.id }
    configs.add(config)
  }

  fun removeConfig(id: String) {
    configs.removeIf { it.id == id }
  }

  fun findConfigById(id: String?): SshConfig? = id?.let { configs.firstOrNull { c -> c.id == it } }

  companion object {
    private val instance = SshConfigManager()

    @JvmStatic
    fun getInstance(project: Project?): SshConfigManager = instance
  }
}
