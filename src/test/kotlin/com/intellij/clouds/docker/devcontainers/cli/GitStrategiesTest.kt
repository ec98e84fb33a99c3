/*
 * Builds dev containers through DevcontainerBuildingFacade with the two git-sourced strategies and
 * checks that the workspace comes from a Docker volume. repo commits a config and hello.txt into a
 * fresh repository in the scratch folder. volumeProvider clones that repository to root/clone and
 * copies the clone into the named volume with a busybox container. buildWith runs the build in a
 * supervisor scope and returns the container id. assertSourcesFromVolume checks the mount type and
 * the file contents.
 */
package com.intellij.clouds.docker.devcontainers.cli

import com.intellij.clouds.docker.devcontainers.cli.agent.DockerAgentIdentityPathMapper
import com.intellij.clouds.docker.devcontainers.cli.agent.initializeDockerAgent
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit.GitRepoSourcesProvider
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.GitData
import com.intellij.docker.agent.util.findVolumeByName
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The agent's build strategies with sources from git, as the plug-in calls them, on a local
 * repository. The plug-in clones into the volume in a helper container with git; busybox has no
 * git, so here the clone is made on this machine and copied into the volume.
 */
class GitStrategiesTest {

  private fun Scratch.repo(): GitData {
    // The config sits at the repository root, so a clone carries it along with hello.txt.
    file(".devcontainer.json", """{ "name": "$name", "image": "busybox:local", "runArgs": ["--name", "$name"] }""")
    file("hello.txt", "from git")
    // user.name and user.email are passed on the command, so the commit works without a git
    // identity configured on the machine. -b main matches the branch returned in GitData.
    for (args in listOf(listOf("init", "-q", "-b", "main"), listOf("add", "-A"),
                        listOf("-c", "user.name=t", "-c", "user.email=t@t", "commit", "-qm", "init"))) {
      assertEquals(0, proc(listOf("git") + args, dir).exit)
    }
    return GitData("file://$dir", "main")
  }

  private fun Scratch.volumeProvider(agent: DockerAgent, gitData: GitData) = object : GitRepoSourcesProvider {
    override suspend fun provideSourcesVolume(volumeName: String): DockerAgentVolume? {
      // Recorded before anything is created, so Scratch.close removes the volume even if a later
      // step fails.
      volumes += volumeName
      // Cloned under root rather than dir, so the clone stays outside the repository it copies.
      val clone = root.resolve("clone")
      assertEquals(0, proc(listOf("git", "clone", "-q", "-b", gitData.branch, gitData.url, clone.toString())).exit)
      docker("volume", "create", volumeName)
      // The /src/. form copies the clone's contents, hidden .git included, into the volume root,
      // and cp -a keeps ownership and modes.
      docker("run", "--rm", "--name", "$name-fill", "-v", "$volumeName:/v", "-v", "$clone:/src", "busybox:local", "cp", "-a", "/src/.", "/v/")
      return agent.findVolumeByName(volumeName)
    }
  }

  /** The plug-in's agent lives in a supervisor scope: a failed agent task (a 404 looked for) does not cancel it. */
  private fun buildWith(strategy: (DockerAgent) -> DevcontainerBuildStrategy): String = runBlocking {
    supervisorScope {
      val agent = initializeDockerAgent(this)
      DevcontainerBuildingFacade.buildDevcontainer(agent, strategy(agent), DockerAgentIdentityPathMapper).containerId
    }
  }

  private fun assertSourcesFromVolume(s: Scratch, id: String) {
    assertEquals("true", inspect(id, "{{.State.Running}}"))
    // At /IdeaProjects/ followed by the scratch name, the mount must be of type volume, not a bind
    // of the host folder.
    assertEquals("volume", inspect(id, "{{range .Mounts}}{{if eq .Destination \"/IdeaProjects/${s.name}\"}}{{.Type}}{{end}}{{end}}"))
    assertEquals("from git", docker("exec", id, "cat", "/IdeaProjects/${s.name}/hello.txt"))
  }

  @Test
  fun `local model with sources from git`() = Scratch().use { s ->
    val gitData = s.repo()
    val local = DevcontainerBuildStrategy.LocalBuildData(s.dir.resolve(".devcontainer.json"), s.dir, mount = false)

    val id = buildWith { agent -> BuildDevcontainerFromLocalDataWithSourcesFromGit(agent, gitData, s.volumeProvider(agent, gitData), local, "/IdeaProjects") }

    assertSourcesFromVolume(s, id)
    // The label points at the config inside the container's workspace, not at the host path given
    // in LocalBuildData.
    assertEquals("/IdeaProjects/${s.name}/.devcontainer.json", inspect(id, "{{index .Config.Labels \"com.intellij.devcontainer.json.path\"}}"))
  }

  @Test
  fun `remote model and sources from git`() = Scratch().use { s ->
    val gitData = s.repo()
    val selected = mutableListOf<String>()
    val selector = object : BuildDevcontainerFromRemoteDataWithSourcesFromGit.ModelFileSelector {
      override suspend fun select(files: List<BuildDevcontainerFromRemoteDataWithSourcesFromGit.ModelFile>) =
        files.single().also { selected += it.remotePath }
    }

    val id = buildWith { agent ->
      BuildDevcontainerFromRemoteDataWithSourcesFromGit(agent, s.volumeProvider(agent, gitData), selector, gitData, null, "busybox:local", "/IdeaProjects")
    }

    // single() in the selector throws unless exactly one file was offered, and that file must be
    // the root config.
    assertEquals(listOf(".devcontainer.json"), selected)
    assertSourcesFromVolume(s, id)
    assertTrue(inspect(id, "{{index .Config.Labels \"com.intellij.devcontainer.remote.source\"}}").contains(".devcontainer.json"))
  }
}
