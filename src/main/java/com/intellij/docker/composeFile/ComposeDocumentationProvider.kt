/*
 * Builds quick-documentation HTML for fields in Docker Compose YAML files. It handles only
 * elements in a YAML file that passes isDockerComposeYamlFile. Field types come from the shared
 * ComposeMetaTypeProvider, and text comes from descriptions on FieldWithDescription fields.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import com.intellij.docker.composeFile.model.ComposeMetaTypeProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.util.containers.nullize
import org.jetbrains.yaml.meta.impl.YamlDocumentationProviderBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLFile

class ComposeDocumentationProvider : YamlDocumentationProviderBase() {
  override fun isRelevant(element: PsiElement): Boolean {
    // Elements outside a YAMLFile are never relevant.
    val file = element.getContainingFile() as? YAMLFile ?: return false
    return isDockerComposeYamlFile(file)
  }

  @NlsSafe
  override fun getDocumentation(project: Project, type: YamlMetaType, field: Field?): String? {
    // Any other Field kind, or null, yields no documentation.
    val fieldWithDescription = field as? YamlModelBuilder.FieldWithDescription ?: return null
    val documentationElement = fieldWithDescription.description
    if (documentationElement != null) {
      @NlsSafe val description = documentationElement.description
      // nullize turns an empty examples list into null, so no empty blockquote is emitted.
      val examples = documentationElement.examples?.nullize()
      val examplesElement = if (examples == null)
        ""
      else
        """
          <br>
          <blockquote>${examples.joinToString("<br>")}</blockquote>
        """.trimIndent()

      // Examples "a" and "b" render as a description paragraph followed by a blockquote "a<br>b".
      return """
        <p>$description</p>
        $examplesElement
      """
    }
    return null
  }

  override fun getMetaTypeProvider(element: PsiElement): YamlMetaTypeProvider? {
    // The element is ignored, and every call returns the same provider instance.
    return ComposeMetaTypeProvider.getInstance()
  }
}
