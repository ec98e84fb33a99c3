package com.intellij.docker.agent

import com.intellij.clouds.docker.devcontainers.cli.agent.DockerAgentIdentityPathMapper
import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.agent.image.layers.getFileContent
import com.intellij.docker.agent.image.layers.withTemporaryImageTarFile
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import kotlinx.coroutines.future.await
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AgentImagesTest {
  @TempDir
  lateinit var dir: File

  /** Builds an image from a Dockerfile through the agent's deployment, without a container. */
  private suspend fun DockerAgent.build(tag: String, vararg lines: String): DockerAgentImage {
    // Each build rewrites the same Dockerfile in dir; JUnit gives every test its own dir.
    val dockerfile = File(dir, "Dockerfile").apply { writeText("FROM busybox:local\n" + lines.joinToString("\n") + "\n") }
    val config = DockerDeploymentConfig.FromFile(dockerfile, imageTags = arrayOf(tag))
    val result = createDeployment(config, DockerAgentIdentityPathMapper).deploy()
    // A FromFile config without container options only builds, so the deployment creates no
    // container.
    assertNull(result.createdAgentContainer)
    // Looking the image up by tag must give the id the deployment reported.
    return findImageByIdOrTag(tag).getOrThrow()!!.also { assertEquals(result.imageId, it.imageId) }
  }

  @Test
  fun `build an image from a Dockerfile and list and inspect it`() = withAgent { agent ->
    val tag = unique("built") + ":1"
    val image = agent.build(tag, "RUN echo hi > /hi.txt", "ENV GREETING=hello")

    assertEquals("hello", image.env["GREETING"])
    // single fails unless exactly one listed image has this id.
    val listed = agent.obtainImages().getOrThrow().single { it.imageId == image.imageId }
    // The image must carry only the tag given at build time.
    assertEquals(listOf(tag), listed.imageRepoTags.toList())
    assertTrue("GREETING=hello" in listed.inspectJson().await())
  }

  @Test
  fun `tag, save and remove an image`() = withAgent { agent ->
    val image = agent.build(unique("tagged") + ":1", "LABEL purpose=tag")
    val repository = "127.0.0.1:5000/" + unique("pushed")
    val pushed = DockerRepoTag.fromString("$repository:2").toAgentRepositoryConfig()
    val failures = java.util.concurrent.CopyOnWriteArrayList<String>()
    val progress = object : DockerAgentProgressCallback {
      override fun step(status: String?, current: Long, total: Long) {}
      override fun succeeded(message: String?) {}
      // Only failures are recorded; an empty list after the push means none were reported.
      override fun failed(message: String) { failures += message }
    }
    try {
      // A push tags the image with the registry's name first.
      image.pushImage(pushed, progress).waitForCompletion()
      assertEquals(emptyList<String>(), failures)
      // The registry-qualified tag now resolves locally to the same image.
      val retagged = agent.findImageByIdOrTag("$repository:2").getOrThrow()!!
      assertEquals(image.imageId, retagged.imageId)

      // Saved by id: the tar holds the image's config, named by the id.
      val manifest = agent.withTemporaryImageTarFile(retagged) { tar -> tar.getFileContent("manifest.json") }
      // The tar's manifest names the config file after the id without its prefix, for example
      // sha256:abc gives abc.json.
      assertTrue(image.imageId.removePrefix("sha256:") + ".json" in manifest, manifest)

      // After deletion, a lookup by id must find nothing.
      retagged.deleteImage().await()
      assertNull(agent.findImageByIdOrTag(image.imageId).getOrThrow())
    }
    finally {
      // This runs in finally, so a failed assertion still removes the pushed manifest.
      deleteFromRegistry(repository, "2")
    }
  }

  @Test
  fun `analyse the layers of an image`() = withAgent { agent ->
    val image = agent.build(unique("layers") + ":1", "RUN mkdir -p /data/deep && echo hi > /data/deep/hi.txt", "CMD [\"true\"]")

    // The predicate picks the .txt paths; hi.txt is then expected to have a temp file for preview.
    val layers = DockerImageLayersAnalyzer(agent, image).analyze { it.endsWith(".txt") }
    // Paths in the layer content are relative, with no leading slash.
    val added = layers.single { layer -> layer.content.any { it.path == "data/deep/hi.txt" } }
    assertTrue("echo hi" in added.command, added.command)
    val hi = added.content.single { it.path == "data/deep/hi.txt" }
    assertEquals("hi\n", Files.readString(hi.tempFileForPreviewPath!!))
    val data = added.filesTree.single { it.name == "data" }
    // The data node's size is the sum of the files under it: only hi.txt with "hi\n", which is 3
    // bytes.
    assertEquals(3L, data.size)
    // The CMD line makes no layer of files: it comes after the layers that have some.
    assertTrue("CMD" in layers.last().command && layers.last().content.isEmpty(), layers.last().command)
  }

  /**
   * Removes a tag's manifest from the local registry: a HEAD request gets its digest, then a
   * DELETE addresses the manifest by that digest.
   */
  private fun deleteFromRegistry(repository: String, tag: String) {
    val name = repository.substringAfter('/')
    val http = HttpClient.newHttpClient()
    val head = HttpRequest.newBuilder(URI("http://127.0.0.1:5000/v2/$name/manifests/$tag"))
      .method("HEAD", HttpRequest.BodyPublishers.noBody())
      .header("Accept", "application/vnd.docker.distribution.manifest.v2+json").build()
    // When there is no digest header, for example because the push never happened, there is
    // nothing to delete and the method returns.
    val digest = http.send(head, HttpResponse.BodyHandlers.discarding()).headers().firstValue("Docker-Content-Digest").orElse(null) ?: return
    http.send(HttpRequest.newBuilder(URI("http://127.0.0.1:5000/v2/$name/manifests/$digest")).DELETE().build(),
              HttpResponse.BodyHandlers.discarding())
  }
}
