/*
 * Writes a one-service compose file to a temp dir and runs the host's documentation command at the
 * offset of the image key. It checks that the printed entry starts with the compose text for
 * image.
 */
package com.intellij.docker.compose

import com.intellij.docker.runHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** The quick documentation of compose keys, through the host's `documentation FILE OFFSET`. */
class ComposeDocumentationTest {
  @Test
  fun `the documentation of image under a service is its entry in the bundled compose documentation`() {
    val project = Files.createTempDirectory("composedoc")
    val text = "services:\n  web:\n    image: busybox:local\n"
    Files.writeString(project.resolve("docker-compose.yml"), text)
    // The offset is the character index of "image": 10 for "services:\n", 7 for "  web:\n", and 4
    // spaces, which gives 21.
    val onImage = text.indexOf("image")
    val out = runHost("documentation", "docker-compose.yml", "$onImage", project = project).text
    assertTrue(out.contains("[doc] docker-compose.yml:$onImage <p>The image the container is started from,"), out)
  }
}
