/*
 * Reads the bundled New Dockerfile template as raw text, parses it, and requires no error element
 * and exactly the FROM, LABEL and ENTRYPOINT instructions in that order.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.DockerFileTestSupport.parse
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class DockerFileTemplateTest {
  @Test
  fun `the New Dockerfile template is a Dockerfile with no error element`() {
    val text = javaClass.getResource("/fileTemplates/internal/Dockerfile.ft")!!.readText()
    val file = parse(text)
    assertFalse(PsiTreeUtil.hasErrorElements(file))
    assertEquals(listOf("FROM", "LABEL", "ENTRYPOINT"), file.children.filterIsInstance<DockerPsiCommand>().map { it.keyword.text })
  }
}
