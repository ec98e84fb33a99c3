/*
 * Parses one option value into a VolumesFrom and returns it without touching any command.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.model.VolumesFrom

internal object DockerRunCliParserVolumesFromClosure : (String) -> VolumesFrom {
  override fun invoke(value: String): VolumesFrom {
    return VolumesFrom.parse(value)
  }
}
