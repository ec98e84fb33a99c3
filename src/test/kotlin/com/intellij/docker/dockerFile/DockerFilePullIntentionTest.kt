package com.intellij.docker.dockerFile

import com.intellij.docker.runHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class DockerFilePullIntentionTest {
  private fun docker(vararg args: String): Int =
    ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start().let { it.inputStream.readAllBytes(); it.waitFor() }

  @Test
  fun `Pull Docker image on the FROM image pulls it through the connection, and is not offered on the stage name`() {
    // nanoTime makes the repository unique per run, so an image left by an earlier run cannot
    // satisfy the final check.
    val image = "127.0.0.1:5000/j13-pull-${System.nanoTime()}:local"
    try {
      assertEquals(0, docker("tag", "busybox:local", image))
      assertEquals(0, docker("push", "-q", image))
      assertEquals(0, docker("rmi", image))
      val project = Files.createTempDirectory("j13-pull")
      val text = "FROM $image AS base\nRUN true\n"
      Files.writeString(project.resolve("Dockerfile"), text)
      // Offsets are character offsets into the Dockerfile text, passed to the host's intention
      // command.
      val onImage = text.indexOf("j13-pull")
      val onStage = text.indexOf("base")
      // sleep 2000 gives the pull time to finish before the connection is deleted.
      val out = runHost("add-connection", "local", "unix:///var/run/docker.sock", "connect", "local",
                        "intention", "Dockerfile", "$onStage", "intention", "Dockerfile", "$onImage", "sleep", "2000", "delete", "local",
                        project = project).text
      // Nothing after the colon means no intention is offered on the stage name.
      assertTrue(out.contains("[host] intentions at Dockerfile:$onStage: \n"), out)
      assertTrue(out.contains("[host] intention Pull Docker image done"), out)
      assertEquals(0, docker("image", "inspect", image), out)
    }
    finally {
      // Removes the local tag even when an assertion fails; the registry copy stays.
      docker("rmi", image)
    }
  }
}
