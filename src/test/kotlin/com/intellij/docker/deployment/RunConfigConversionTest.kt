/*
 * Writes a run configuration in the older docker-deploy layout into a temp project's
 * .idea/runConfigurations. It then opens that project through the host, converts the configuration
 * and runs it, and checks the rewritten XML, the loaded settings and the running container. The
 * asserts show the mapping: factoryName becomes dockerfile, the deployment's path becomes the
 * sourceFilePath option, and commandLineOptions becomes runCliOptions. cleanUp removes the
 * container before its image so that rmi is not refused.
 */
package com.intellij.docker.deployment

import com.intellij.docker.runHost
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** A Docker run configuration stored in the older layout, converted when the project is opened, loaded and run. */
class RunConfigConversionTest {
  companion object {
    /**
     * Differs from the prefix of the other deployment test, so the two cleanUps never remove each
     * other's containers or images.
     */
    private const val P = "j12conv"

    fun docker(vararg args: String): String =
      ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start().let { it.inputStream.bufferedReader().readText().also { _ -> it.waitFor() } }.trim()

    @JvmStatic
    @AfterAll
    fun cleanUp() {
      docker("rm", "-f", "$P-c")
      docker("rmi", "$P:old")
    }
  }

  @Test
  fun `an old run configuration is converted, loaded with its settings and runs`() {
    val dir = Files.createTempDirectory(P)
    Files.writeString(dir.resolve("Dockerfile"), "FROM busybox:local\nCMD [\"sleep\", \"300\"]\n")
    // The run configuration store inside the project folder, which the conversion reads and
    // rewrites in place.
    val stored = Files.createDirectories(dir.resolve(".idea/runConfigurations")).resolve("old.xml")
    // Old layout: the server sits on the configuration element, the Dockerfile path on the
    // deployment element, and the run options are named commandLineOptions.
    Files.writeString(stored, """
      <component name="ProjectRunConfigurationManager">
        <configuration default="false" name="old" type="docker-deploy" factoryName="Docker Deployment" server-name="local">
          <deployment type="dockerfile" path="Dockerfile">
            <settings>
              <option name="imageTag" value="$P:old"/>
              <option name="containerName" value="$P-c"/>
              <option name="commandLineOptions" value="-e J12=old"/>
            </settings>
          </deployment>
        </configuration>
      </component>
    """.trimIndent())

    // convert has to rewrite the stored file before run-stored loads and runs the configuration
    // named old; project = dir opens the temp folder as the project.
    val text = runHost("add-connection", "local", "unix:///var/run/docker.sock", "connect", "local", "convert", "run-stored", "old",
                       project = dir).text

    val written = Files.readString(stored)
    // The old path attribute must be gone, not kept next to the new option.
    assertTrue(written.contains("factoryName=\"dockerfile\"") && written.contains("<option name=\"sourceFilePath\" value=\"Dockerfile\"/>")
               && !written.contains("path=\"Dockerfile\""), written)
    assertTrue(text.contains("[host] loaded run configuration old (Docker: Dockerfile) on local"), text)
    // Each setting is printed on its own two-space-indented line as "name = value", so the
    // trailing newline in each pattern pins the whole value.
    assertTrue(text.contains("  sourceFilePath = Dockerfile\n") && text.contains("  containerName = $P-c\n")
               && text.contains("  runCliOptions = -e J12=old\n"), text)
    assertTrue(text.contains("[host] deployed $P-c"), text)
    assertEquals("true J12=old", docker("inspect", "$P-c", "--format", "{{.State.Running}} {{index .Config.Env 0}}"))
    assertEquals(docker("image", "inspect", "$P:old", "--format", "{{.Id}}"), docker("inspect", "$P-c", "--format", "{{.Image}}"))
  }
}
