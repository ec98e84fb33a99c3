/*
 * Decides whether a YAML file is a Docker Compose file and caches the answer per file in a PSI
 * gist. The gist's calculator walks every YAML document and stores a fixed flag string when any
 * document qualifies. Otherwise it stores nothing, so lookups see null. isDockerComposeFile reads
 * the cached value and compares it with that flag. In unit test mode, a marker key can force a
 * true result.
 */
package com.intellij.docker.composeFile

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.intellij.util.gist.GistManager
import com.intellij.util.gist.PsiFileGist
import com.intellij.util.io.EnumeratorStringDescriptor
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor

@Service
class ComposeFileServicesIndex private constructor() {
  private val GIST: PsiFileGist<String> = GistManager.getInstance().newPsiFileGist(
    "docker.compose.services",
    3,
    EnumeratorStringDescriptor.INSTANCE
  ) { calculateIndex(it) }

  fun isDockerComposeFile(yamlFile: YAMLFile?): Boolean {
    if (yamlFile == null) return false
    // Files with no backing virtual file are rejected before the gist is read.
    if (yamlFile.originalFile.virtualFile == null) return false
    if (ApplicationManager.getApplication().isUnitTestMode) {
      val mapping = yamlFile.getTopLevelValue()
      if (mapping != null && mapping.contains(X_TESTING_TAG)) {
        return true
      }
    }
    // A null gist value, meaning no document qualified, compares unequal and gives false.
    return "type: docker-compose:" == GIST.getFileData(yamlFile)
  }

  private fun calculateIndex(file: PsiFile): String? {
    val result = Ref.create<String>()
    file.accept(object : YamlRecursivePsiElementVisitor() {
      override fun visitDocument(document: YAMLDocument) {
        val fileName = document.containingFile.name
        // A YAML name containing "docker-compose" qualifies without looking at the content.
        if (isDockerComposeYamlFileName(fileName)) {
          result.set(SYNTHETIC_IS_COMPOSE_FILE_FLAG)
        }
        else {
          // A document whose top level is not a mapping, or that lacks "services", leaves the
          // result untouched.
          val topMapping = document.topLevelValue as? YAMLMapping ?: return
          if (!topMapping.contains(TAG_SERVICES)) return

          val hasComposeName = isComposeYamlFileName(fileName)
          // Example: "app.yml" with "services" and "networks" qualifies, as does "compose.yaml"
          // with only "services", but "app.yml" with only "services" does not.
          if (hasComposeName || OTHER_TOP_LEVEL_KEYS.any { topMapping.contains(it) }) {
            result.set(SYNTHETIC_IS_COMPOSE_FILE_FLAG)
          }
        }
      }
    })
    return result.get()
  }

  companion object {
    @JvmStatic
    fun getInstance(): ComposeFileServicesIndex {
      val clazz = ComposeFileServicesIndex::class.java
      return ApplicationManager.getApplication().getService(clazz) ?: throw RuntimeException(
        "Cannot find service ${clazz.name} (classloader=${clazz.classLoader}, client=${ClientId.currentOrNull})")
    }
  }
}

private const val TAG_SERVICES = "services"
private const val X_TESTING_TAG = "x-testing-root"

private const val SYNTHETIC_IS_COMPOSE_FILE_FLAG = "type: docker-compose:"

private val OTHER_TOP_LEVEL_KEYS = setOf("version", "name", "networks", "volumes", "secrets", "configs")

private fun YAMLMapping.contains(name: String) = getKeyValueByKey(name) != null

private fun YAMLFile.getTopLevelValue() : YAMLMapping? {
  // Zero or several documents give null, so the test marker only counts in single-document files.
  if (this.documents.size != 1) return null
  val topLevelValue = this.documents[0].topLevelValue
  return topLevelValue as? YAMLMapping
}
