package com.intellij.docker.registry

import com.intellij.docker.runHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The registry jobs against the local V2 registry on 127.0.0.1:5000, run from the example host. */
class RegistryJobsTest {
  /**
   * JUnit creates a new instance per test method by default, so each test gets its own prefix from
   * the last six base-36 digits of nanoTime.
   */
  private val prefix = "j14-" + System.nanoTime().toString(36).takeLast(6)
  private val registry = "127.0.0.1:5000"
  private val http = HttpClient.newHttpClient()

  private fun docker(vararg args: String): String {
    val process = ProcessBuilder(listOf("docker") + args).redirectErrorStream(true).start()
    val text = process.inputStream.bufferedReader().readText()
    // readText returns only when the process closes its output, and the 120-second bound then
    // limits the wait for it to exit.
    check(process.waitFor(120, TimeUnit.SECONDS)) { "docker $args did not end" }
    return text.trim()
  }

  /**
   * Headers are given as name, value pairs; HttpRequest.Builder.headers rejects an empty array,
   * hence the isNotEmpty check.
   */
  private fun get(path: String, vararg headers: String, method: String = "GET"): HttpResponse<String> =
    http.send(HttpRequest.newBuilder(URI("http://$registry/v2/$path")).method(method, HttpRequest.BodyPublishers.noBody())
                .apply { if (headers.isNotEmpty()) headers(*headers) }.build(), HttpResponse.BodyHandlers.ofString())

  /**
   * Returns the raw JSON of the tags list; callers search it as text.
   */
  private fun tags(repository: String) = get("$repository/tags/list").body()

  /** Puts busybox:local into the registry as REPOSITORY:TAG with the docker CLI. */
  private fun pushWithCli(repository: String, tag: String) {
    docker("tag", "busybox:local", "$registry/$repository:$tag")
    docker("push", "$registry/$repository:$tag")
  }

  private fun addRegistry(name: String = "reg", address: String = "http://$registry") = arrayOf("add-registry", name, "Docker V2", address)

  /**
   * Binds an ephemeral port and closes it at once, leaving a port that most likely refuses
   * connections.
   */
  private fun closedPort() = ServerSocket(0).use { it.localPort }

  /**
   * Cuts the output from the dialog whose Name line is NAME up to the next answered marker, so
   * each registry's connection result is read on its own.
   */
  private fun String.dialogOf(name: String) = substringAfter("Name:: $name\n").substringBefore("[dialog] answered")

  @AfterEach
  fun cleanUp() {
    // Removes with force every local repository:tag containing prefix, including the
    // registry-qualified tags that pushes leave behind.
    docker("images", "--format", "{{.Repository}}:{{.Tag}}").lines().filter { it.contains(prefix) }.forEach { docker("rmi", "-f", it) }
    // A HEAD on a manifest with these Accept types returns its Docker-Content-Digest; the V2 API
    // deletes manifests by digest, not by tag.
    val accept = "application/vnd.docker.distribution.manifest.v2+json, application/vnd.oci.image.manifest.v1+json"
    // The catalog is asked for up to 1000 repositories; tags are pulled from the JSON after the
    // "tags" key by regex.
    Regex("\"($prefix[^\"]*)\"").findAll(get("_catalog?n=1000").body()).map { it.groupValues[1] }.forEach { repository ->
      Regex("\"([^\"]+)\"").findAll(tags(repository).substringAfter("\"tags\":")).forEach { tag ->
        get("$repository/manifests/${tag.groupValues[1]}", "Accept", accept, method = "HEAD").headers().firstValue("Docker-Content-Digest")
          .ifPresent { get("$repository/manifests/$it", method = "DELETE") }
      }
    }
  }

  @Test
  fun addRegistryAndTestItsConnection() {
    val port = closedPort()
    // The second registry points at the closed port, so its connection test must fail with
    // ConnectException.
    val out = runHost("--settle", "4000", *addRegistry("ok"), *addRegistry("down", "http://127.0.0.1:$port"), "tree").text
    assertTrue(out.dialogOf("ok").contains("Connection successful"), out)
    assertTrue(out.dialogOf("down").contains("Cannot connect: java.net.ConnectException"), out)
    // The tree lists each registry as two spaces, its name, two spaces and its address in
    // brackets.
    assertTrue(out.contains("  ok  (http://$registry)") && out.contains("  down  (http://127.0.0.1:$port)"), out)
  }

  @Test
  fun addressWithoutSchemeIsTriedOverHttps() {
    // Without a scheme the address is tried over TLS, and the plain-HTTP registry's reply is
    // rejected by the TLS client.
    val out = runHost("--settle", "4000", *addRegistry("plain", registry)).text
    assertTrue(out.dialogOf("plain").contains("Cannot connect: Unrecognized SSL message"), out)
  }

  @Test
  fun browseRepositoriesAndTagsWithRefresh() {
    pushWithCli("$prefix-b", "v1")
    // The second tag arrives while the host waits between the first look and the refresh.
    val pusher = thread { Thread.sleep(12_000); pushWithCli("$prefix-b", "v2") }
    val out = runHost(*addRegistry(), "tree", "sleep", "3000", "tree", "sleep", "20000",
                      "action", "Docker.RefreshDockerRegistry", "Docker Registries/reg", "tree", "sleep", "3000", "tree").text
    pusher.join()
    // Tags are the lines indented eight spaces under the repository line indented six, trimmed and
    // sorted.
    fun tagsIn(tree: String) = tree.substringAfter("      $prefix-b\n").lines().takeWhile { it.startsWith("        ") }.map { it.trim() }.sorted()
    // The text between the first and the second "> sleep" holds the second tree, taken before v2
    // was pushed.
    assertEquals(listOf("v1"), tagsIn(out.substringAfter("> sleep").substringBefore("> sleep")), out)
    // After the last "> tree" comes the tree printed after the refresh and a further 3 s sleep.
    assertEquals(listOf("v1", "v2"), tagsIn(out.substringAfterLast("> tree")), out)
  }

  @Test
  fun pushTaggedLocalImage() {
    val image = "$prefix-p:t1"
    // With "-" docker build reads the Dockerfile from stdin; closing the stream below ends that
    // input.
    val build = ProcessBuilder("docker", "build", "-q", "-t", image, "-").redirectErrorStream(true).start()
    build.outputStream.use { it.write("FROM busybox:local\nLABEL j14=$prefix\n".toByteArray()) }
    // On a failed build, the build's output becomes the exception message.
    check(build.waitFor() == 0) { build.inputStream.bufferedReader().readText() }
    // The dashboard's Push Image button (it runs the push action) with the dialog's own values, then the tag row's push icon to t2.
    val out = runHost("--dialogs", "ok", *addRegistry(), "add-connection", "local", "unix:///var/run/docker.sock", "connect", "local",
                      "click", "local/Images/$image", "Push Image", "fill", "Tag", "t2",
                      "click-item", "local/Images/$image", image, "Push Image", "sleep", "3000").text
    // The dialog's own values push to the registry address with the image's own tag, so t1 arrives
    // as REGISTRY/PREFIX-p:t1.
    assertTrue(out.contains("[notification] INFORMATION Docker: : $registry/$prefix-p:t1 pushed successfully"), out)
    assertTrue(out.contains("[notification] INFORMATION Docker: : $registry/$prefix-p:t2 pushed successfully"), out)
    // Both tags must also be listed by the registry itself, not only in the notifications.
    assertTrue(tags("$prefix-p").let { it.contains("\"t1\"") && it.contains("\"t2\"") }, out)
  }

  @Test
  fun pullTagFromRegistryNode() {
    pushWithCli("$prefix-l", "v1")
    // The local copy is removed so that only the pull can bring it back.
    docker("rmi", "$registry/$prefix-l:v1")
    val out = runHost(*addRegistry(), "add-connection", "local", "unix:///var/run/docker.sock", "connect", "local", "tree", "sleep", "3000",
                      "action", "Docker.RegistryPullImage", "Docker Registries/reg/$registry/$prefix-l/v1", "sleep", "3000").text
    assertTrue(docker("images", "-q", "$registry/$prefix-l:v1").isNotEmpty(), out)
  }

  @Test
  fun editThenRemoveRegistry() {
    val port = closedPort()
    // The fill values come before the edit action so its dialog takes them; the removal then finds
    // the registry under its new name.
    val out = runHost(*addRegistry(), "fill", "Name", "edited", "fill", "Address", "http://127.0.0.1:$port",
                      "action", "Docker.EditDockerRegistry", "Docker Registries/reg", "tree",
                      "action", "Docker.RemoveDockerRegistry", "Docker Registries/edited", "tree").text
    // Splitting on "> tree" yields the text before, then each tree's output: [1] after the edit,
    // [2] after the removal.
    val trees = out.split("> tree")
    assertTrue(trees[1].contains("  edited  (http://127.0.0.1:$port)") && !trees[1].contains("  reg  "), out)
    assertFalse(trees[2].contains("edited"), out)
  }

  @Test
  fun declinedRemovalKeepsRegistry() {
    // The confirmation is answered no, so the registry must still be in the tree printed
    // afterwards.
    val out = runHost("--messages", "no", *addRegistry(), "action", "Docker.RemoveDockerRegistry", "Docker Registries/reg", "tree").text
    assertTrue(out.contains("[message] yesNo: Confirm Deletion") && out.substringAfterLast("> tree").contains("  reg  (http://$registry)"), out)
  }
}
