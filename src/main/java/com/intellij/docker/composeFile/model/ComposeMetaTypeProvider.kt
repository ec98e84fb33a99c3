package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.isDockerComposeYamlFile
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Meta types of the keys of compose files, from the compose model; other YAML files have none.
 */
@Service
class ComposeMetaTypeProvider : YamlMetaTypeProvider(YamlMetaTypeProvider.ModelAccess { document ->
  val file = document.containingFile as? YAMLFile
  if (file != null && isDockerComposeYamlFile(file)) composeModel else null
}) {
  companion object {
    @JvmStatic
    fun getInstance(): ComposeMetaTypeProvider = service()
  }
}
