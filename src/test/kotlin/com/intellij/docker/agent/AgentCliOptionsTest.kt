/*
 * Builds an image and creates a container through the agent from a FromFile deployment config
 * whose custom build and run options are CLI-style strings. It then inspects both with the
 * engine's client to check each option took effect. The Dockerfile, written to a temporary
 * directory, has two stages, base and final, so the effect of --target base and --build-arg V=7
 * shows in the running container's files.
 */
package com.intellij.docker.agent

import com.intellij.clouds.docker.devcontainers.cli.agent.DockerAgentIdentityPathMapper
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The `docker run` and `docker build` options of a run configuration, parsed and fed to a real build and create. */
class AgentCliOptionsTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `build and run options reach the real build and the real create`() = withAgent { agent ->
    val dockerfile = File(dir, "Dockerfile").apply {
      // \$ keeps $V literal in the Dockerfile for the build to expand. The final stage writes
      // /final.txt, which must be absent when the build stops at base.
      writeText("FROM busybox:local AS base\nARG V\nRUN echo \"v=\$V\" > /v.txt\nFROM base AS final\nRUN echo final > /final.txt\n")
    }
    val name = unique("cli")
    val volume = unique("clivol")
    val config = DockerDeploymentConfig.FromFile(
      dockerfile,
      imageTags = arrayOf(unique("cli") + ":1"),
      customBuildOptions = arrayOf("--build-arg", "V=7", "--label", "built.by=$PREFIX", "--target", "base", "--no-cache"),
      containerConfig = DockerDeploymentConfig.ForContainer(
        customRunOptions = listOf(
          "--name", name, "-e", "A=1", "--env", "B=two words", "-l", "run.by=$PREFIX", "-w", "/tmp", "--hostname", "cli-host",
          "-u", "1000", "-v", "$volume:/data", "-p", "127.0.0.1::8080", "-m", "64m", "--restart", "on-failure:2",
          "--entrypoint", "sleep",
        ),
        prepareContainerConfig = { it.withCmd("300") },
      ),
    )
    // deploy is expected to build, create and start the container; the running-state assertion
    // below checks the start.
    val container = agent.createDeployment(config, DockerAgentIdentityPathMapper).deploy().createdAgentContainer!!

    // The build label is read from the image and the run label from the container, which tells the
    // two option sets apart.
    assertEquals(PREFIX, agent.dockerClient.inspectImageCmd(container.imageId).exec().config!!.labels!!["built.by"])
    val inspection = agent.reload(container)!!.info!!.inspection
    assertEquals("/$name", inspection.name)
    assertTrue(inspection.state.running!!)
    val env = inspection.config.env!!.toList()
    assertTrue("A=1" in env && "B=two words" in env, env.toString())
    assertEquals(PREFIX, inspection.config.labels!!["run.by"])
    assertEquals("/tmp", inspection.config.workingDir)
    assertEquals("cli-host", inspection.config.hostName)
    assertEquals("1000", inspection.config.user)
    assertEquals(listOf("sleep"), inspection.config.entrypoint!!.toList())
    // -m 64m comes back in bytes: 64 × 1024 × 1024 = 67108864.
    assertEquals(64L * 1024 * 1024, inspection.hostConfig.memory)
    assertEquals("on-failure", inspection.hostConfig.restartPolicy.name)
    // --restart on-failure:2 splits into the policy name on-failure and a maximum retry count of
    // 2.
    assertEquals(2, inspection.hostConfig.restartPolicy.maximumRetryCount)
    assertEquals(volume, inspection.mounts!!.single { it.destination!!.path == "/data" }.name)
    assertTrue(inspection.networkSettings.ports.bindings.keys.any { it.port == 8080 })
    // The build stopped at the "base" stage, with the build argument.
    val files = container.captureExecOutput(arrayOf("sh", "-c", "cat /v.txt; ls /final.txt 2>&1"), includeErr = true).get()
    // cat prints v=7 first. ls then reports the missing /final.txt, and since its error output is
    // redirected and included, No such file appears in the captured text.
    assertEquals("v=7", String(files).lines().first())
    assertTrue("No such file" in String(files), String(files))
  }
}
