/*
 * Checks what the Dockerfile completion contributor offers at a caret position. The complete
 * helper parses the text with and without the dummy identifier and returns the lookup strings in
 * order. The cases cover keywords by position, the variables visible at the caret, stage names
 * after COPY --from=, and local image names gathered through the image provider extension point.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.DockerFileTestSupport.complete
import com.intellij.docker.image.DockerImageSearchResultProvider
import com.intellij.docker.image.DockerLocalImageSearchResultProvider
import com.intellij.openapi.application.ApplicationManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerFileCompletionTest {
  @Test
  fun `keywords are offered at the start of a line and after ONBUILD only`() {
    assertTrue(complete("FROM a\n<caret>").containsAll(listOf("FROM", "RUN", "COPY", "HEALTHCHECK")))
    assertTrue(complete("FROM a\nONBUILD <caret>").contains("RUN"))
    assertTrue(complete("FROM a\nRUN echo <caret>").isEmpty())
  }

  @Test
  fun `the ARG and ENV variables of the current stage before the caret are offered`() {
    val text = "ARG OUTER=1\nFROM a\nARG VERSION\nENV HOME_DIR=/h MODE=x\nENV LEGACY value\nRUN echo \$<caret>\nENV LATER=1\n"
    // Results come in declaration order; OUTER lies before the first FROM and LATER after the
    // caret, so neither is offered.
    assertEquals(listOf("VERSION", "HOME_DIR", "MODE", "LEGACY"), complete(text))
    assertEquals(listOf("VERSION"), complete("FROM a\nARG VERSION\nRUN echo \${<caret>}\n"))
  }

  @Test
  fun `the stages declared before are offered after COPY --from=`() {
    val text = "FROM a AS build\nFROM b AS test\nFROM c\nCOPY --from=<caret> /x /y\nFROM d AS later\n"
    // The stage named later follows the caret and is not offered, and the FROM c stage has no name
    // to offer.
    assertEquals(listOf("build", "test"), complete(text))
    // Only --from takes stage names; another option such as --chown gets nothing.
    assertEquals(emptyList<String>(), complete("FROM a AS build\nCOPY --chown=<caret> /x /y\n"))
  }

  @Test
  fun `the engine's local image names are offered after FROM through the registered image providers`() {
    // The local image provider is registered by hand before completing, so that FROM can list the
    // images the engine holds, busybox among them.
    ApplicationManager.getApplication().extensionArea.getExtensionPoint(DockerImageSearchResultProvider.EP_NAME)
      .registerExtension(DockerLocalImageSearchResultProvider())
    assertTrue(complete("FROM <caret>\n").contains("busybox"))
    // In a RUN argument no image name may appear, even with the provider registered.
    assertTrue(complete("FROM a\nRUN <caret>\n").none { it == "busybox" })
  }
}
