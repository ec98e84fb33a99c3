/*
 * Checks how devcontainer.json text becomes a DevcontainerJsonModel, how ModelNormalizer
 * substitutes variables into it, how image metadata merges beneath it, how a local model path maps
 * to its remote place, and which class each class-path probe yields first. Every test builds its
 * input inline from small JSON literals and shares no state with the others, so the tests can run
 * in any order.
 */
package com.intellij.clouds.docker.devcontainers.cli

import com.intellij.clouds.docker.devcontainers.cli.classpath.DevcontainersCliModule
import com.intellij.clouds.docker.devcontainers.cli.classpath.devcontainersCliModuleClasses
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.LocalBuildData
import com.intellij.docker.agent.devcontainers.merge.mergeWithImageMetadata
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript.Command
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Path

/** The rules the builds rest on: reading devcontainer.json, its variables, the image metadata merge, the class-path probes. */
class ModelRulesTest {

  @Test
  fun `devcontainer json - comments, compose file as string or list, the three lifecycle forms`() {
    // The literal starts with a line comment and has a trailing comma after the last member, so
    // the parse must accept both. Each lifecycle property uses a different form: a plain string,
    // an array, or an object of named entries.
    val model = DevcontainerJsonModel.fromString("""
      // a comment
      { "dockerComposeFile": "a.yml", "service": "app",
        "onCreateCommand": "echo 1",
        "postCreateCommand": ["echo", "2"],
        "postStartCommand": { "x": "echo 3", "y": ["echo", "4"] }, }""")

    // A compose file given as a single string still comes back as a one-element list, the same
    // shape as the array form checked at the end.
    assertEquals(listOf("a.yml"), model.dockerComposeFiles)
    assertEquals("app", model.dockerComposeService)
    // The string form is expected as one unnamed Command with shell = true and the whole string as
    // its only element. The array form on the next line yields shell = false, with each element
    // kept apart.
    assertEquals(LifecycleScript(listOf(Command(shell = true, commands = listOf("echo 1")))), model.onCreateCommand)
    assertEquals(LifecycleScript(listOf(Command(shell = false, commands = listOf("echo", "2")))), model.postCreateCommand)
    // In the object form each key names a Command and each value keeps its own form: x is a
    // string, so its shell flag is true, and y is an array, so its flag is false. The entries keep
    // the object's order.
    assertEquals(LifecycleScript(listOf(Command("x", true, listOf("echo 3")), Command("y", false, listOf("echo", "4")))), model.postStartCommand)
    assertEquals(listOf("a.yml", "b.yml"), DevcontainerJsonModel.fromString("""{ "dockerComposeFile": ["a.yml", "b.yml"] }""").dockerComposeFiles)
  }

  @Test
  fun `variables are substituted everywhere, unknown ones kept, lifecycle scripts survive`() {
    // In a Kotlin raw string, ${'$'} is a literal dollar sign, so the JSON holds ${...} references
    // for the normalizer to replace.
    val model = DevcontainerJsonModel.fromString("""
      { "name": "${'$'}{localWorkspaceFolderBasename}",
        "containerEnv": { "A": "${'$'}{localEnv:HOME_X}", "B": "${'$'}{localEnv:NONE:dflt}", "C": "${'$'}{localEnv:NONE}", "D": "${'$'}{containerEnv:PATH}" },
        "runArgs": ["--label", "id=${'$'}{devcontainerId}"],
        "postCreateCommand": { "x": "ls ${'$'}{containerWorkspaceFolder}", "y": ["echo", "${'$'}{containerWorkspaceFolderBasename}"] } }""")

    // The assertions read these arguments as the devcontainer id, the local environment, the local
    // workspace folder and the container workspace folder. The local folder /src/proj gives
    // localWorkspaceFolderBasename = proj. The container folder /work/proj/ keeps its trailing
    // slash in containerWorkspaceFolder, yet its basename is still proj.
    val normalized = DevcontainerJsonModel.ModelNormalizer("id1", mapOf("HOME_X" to "/home/x"), Path.of("/src/proj"), "/work/proj/")
      .normalizeModel(model)

    assertEquals("proj", normalized.name)
    // HOME_X is found in the map. NONE is absent, so the text after the second colon serves as the
    // default, and with no default the value is empty. containerEnv references are kept exactly as
    // written.
    assertEquals(mapOf("A" to "/home/x", "B" to "dflt", "C" to "", "D" to "${'$'}{containerEnv:PATH}"), normalized.containerEnv)
    assertEquals(listOf("--label", "id=id1"), normalized.runArgs)
    // Substitution also reaches inside both lifecycle forms and leaves their shell flags
    // unchanged.
    assertEquals(LifecycleScript(listOf(Command("x", true, listOf("ls /work/proj/")), Command("y", false, listOf("echo", "proj")))),
                 normalized.postCreateCommand)
  }

  @Test
  fun `image metadata merges under the model`() {
    // The model sets remoteUser, one env value, one capability, a postCreateCommand and a mount on
    // /t. The image below also gives each of these, so every merge rule comes into play.
    val config = DevcontainerBuildConfig(DevcontainerJsonModel.fromString("""
      { "remoteUser": "me", "containerEnv": { "A": "model" }, "capAdd": ["X"], "postCreateCommand": "model",
        "mounts": ["source=m,target=/t,type=volume"] }"""))
    // The metadata is an array of entries, and the second entry holds only privileged. The
    // expected privileged = true therefore shows that properties are taken from every entry, not
    // just the first.
    val metadata = DevcontainerImageMetadataModel.fromString("""
      [ { "remoteUser": "img", "containerUser": "img", "containerEnv": { "A": "img", "B": "img" }, "capAdd": ["Y", "X"],
          "postCreateCommand": "img", "mounts": ["source=i,target=/t,type=volume", "source=j,target=/u,type=volume"], "entrypoint": "/e.sh" },
        { "privileged": true } ]""")

    // The merge result is nullable. The !! is fine here because the metadata is non-empty, unlike
    // the empty list passed at the end.
    val merged = config.mergeWithImageMetadata(metadata)!!
    val model = merged.devcontainerJsonModel

    // For scalars, the model's remoteUser wins over the image's. containerUser, which the model
    // lacks, comes from the image.
    assertEquals("me" to "img", model.remoteUser to model.containerUser)
    // Maps merge key by key: the model's value wins for A, and the image's B is kept.
    assertEquals(mapOf("A" to "model", "B" to "img"), model.containerEnv)
    // Capabilities form a union in the image's order, Y then X. The model's X is already present
    // and is not added a second time.
    assertEquals(listOf("Y", "X"), model.capAdd)
    assertEquals(true, model.privileged)
    // Lifecycle commands are concatenated rather than overridden, with the image's command first
    // and the model's after it.
    assertEquals(listOf("img", "model"), model.postCreateCommand!!.commands.flatMap { it.commands })
    // Mounts are matched by target. The model's m replaces the image's i on /t, the image's j on
    // /u stays, and the image's remaining mounts come first.
    assertEquals(listOf("j" to "/u", "m" to "/t"), model.mounts!!.map { it.source to it.target })
    // The image's entrypoint ends up in the merged config's own entrypoints list.
    assertEquals(listOf("/e.sh"), merged.entrypoints)
    // An empty metadata list merges to null rather than to the unchanged config.
    assertNull(config.mergeWithImageMetadata(emptyList()))
  }

  @Test
  fun `remote model path keeps the model's place inside the sources`() {
    // The model path lies below the source root /src/p. Its relative part,
    // .devcontainer/devcontainer.json, is kept and placed under the remote root /work/p.
    val local = LocalBuildData(Path.of("/src/p/.devcontainer/devcontainer.json"), Path.of("/src/p"), mount = true)
    assertEquals("/work/p/.devcontainer/devcontainer.json", local.resolveRemoteModelPath("/work/p"))
  }

  @Test
  fun `class-path probes of the CLI succeed on the built class path`() {
    // The member on DevcontainersCliModule and the imported top-level
    // devcontainersCliModuleClasses are separate lists. The first is expected to start with Main,
    // the second with OutputRecord.
    assertEquals(Main::class.java, DevcontainersCliModule.devcontainersCliModuleClasses.first())
    assertEquals(com.intellij.clouds.docker.devcontainers.cli.output.OutputRecord::class.java, devcontainersCliModuleClasses.first())
  }
}
