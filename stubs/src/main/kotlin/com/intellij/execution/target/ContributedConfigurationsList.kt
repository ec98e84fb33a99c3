// Stand-in for the IDE platform's ContributedConfigurationsList: an ordered list of configurations contributed by types.
package com.intellij.execution.target

class ContributedConfigurationsList<C, T> {
  private val configs = mutableListOf<C>()

  fun resolvedConfigs(): List<C> = configs.toList()

  fun addConfig(config: C) {
    configs.add(config)
  }

  fun removeConfig(config: C): Boolean = configs.remove(config)

  fun clear() {
    configs.clear()
  }
}
