/*
 * Runs image actions through the example host on an image built for this run, and checks the
 * outcome with the docker CLI, such as the tag list after Add and Remove on the image dashboard.
 * With one test instance, the prefix is shared by all tests. createImage builds the image once
 * before them, and removeAll afterwards deletes containers named with the prefix or based on the
 * image, then every tag starting with the prefix.
 */
package com.intellij.docker.action

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The image jobs of the Services view, by action id (or the image dashboard's own links) on an image's node. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ImageActionsTest {
  private val prefix = uniquePrefix("i")
  private val image = "$prefix-img:1"
  private val node = "local/Images/$image"

  /**
   * Each build puts its own tag into a label, so images built under different tags differ, and
   * removing one leaves the others in place.
   */
  private fun build(tag: String) {
    val build = ProcessBuilder("docker", "build", "-q", "-t", tag, "-").redirectErrorStream(true).start()
    build.outputStream.use { it.write("FROM busybox:local\nLABEL j11t=$tag\n".toByteArray()) }
    check(build.waitFor() == 0) { build.inputStream.bufferedReader().readText() }
  }

  /**
   * The tag list is sorted so the assertions can compare against a fixed order.
   */
  private fun tags() = docker("images", "--format", "{{.Repository}}:{{.Tag}}", "--filter", "reference=$prefix*").lines().sorted()

  @BeforeAll
  fun createImage() = build(image)

  @AfterAll
  fun removeAll() {
    (docker("ps", "-aq", "--filter", "name=$prefix").lines() + docker("ps", "-aq", "--filter", "ancestor=$image").lines())
      .filter { it.isNotBlank() }.distinct().forEach { docker("rm", "-f", it) }
    docker("images", "--format", "{{.Repository}}:{{.Tag}}").lines().filter { it.startsWith(prefix) }.forEach { docker("rmi", "-f", it) }
  }

  @Test
  fun createContainerFromImage() {
    // The container name is given the prefix so that removeAll's name filter finds it.
    val out = onLocal("fill", "Container name", "$prefix-made", "action", "Docker.RemoteServers.CreateContainer", node)
    assertTrue(docker("ps", "-a", "--format", "{{.Names}} {{.Image}}", "--filter", "ancestor=$image").isNotEmpty(), out)
  }

  @Test
  fun layersTab() {
    val out = onLocal("action", "Docker.RemoteServers.ShowImageLayers", node, "details", node)
    assertTrue(out.after("[tab] Layers").contains("LABEL j11t=$image"), out)
  }

  @Test
  fun tagThenUntagOnDashboard() {
    // The Add link on the dashboard tags the image with the filled repository name; the expected
    // list shows the new tag keeps :1.
    onLocal("fill", "docker tag", "$prefix-tagged", "click", node, "Add")
    assertEquals(listOf("$prefix-img:1", "$prefix-tagged:1"), tags())
    onLocal("click-item", node, "$prefix-tagged:1", "Remove")
    assertEquals(listOf("$prefix-img:1"), tags())
  }

  @Test
  fun smartDeleteWithDependentContainer() {
    // A separate image is used so that deleting it together with its dependents leaves the shared
    // image for the other tests.
    val dependent = "$prefix-dep:1"
    build(dependent)
    docker("create", "--name", "$prefix-user", dependent, "true")
    // --dialogs ok answers the dependency dialog and button picks Delete with Dependencies..., so
    // both the container and the image are expected to go.
    val out = onLocal("--dialogs", "ok", "button", "Delete with Dependencies...", "action", "Docker.RemoteServers.DeleteImage", "local/Images/$dependent")
    assertTrue(out.contains("Items Have Dependencies"), out)
    assertEquals("", docker("ps", "-aq", "--filter", "name=$prefix-user"))
    assertTrue(docker("images", "-q", dependent).isEmpty(), out)
  }

  @Test
  fun copyImageToSecondConnection() {
    // A second connection to the same socket is enough to give a copy target. fill answers the
    // docker save dialog with that connection's name.
    val out = onLocal("add-connection", "second", "unix:///var/run/docker.sock", "connect", "second",
                      "fill", "docker save", "second", "action", "Docker.RemoteServers.TransferImage", node)
    assertTrue(out.contains("Image $image was copied from local to second"), out)
  }

  @Test
  fun copyImageId() {
    val out = onLocal("action", "Docker.RemoteServers.CopyImageId", node, "clipboard")
    assertTrue(out.contains("[clipboard] " + docker("inspect", "-f", "{{.Id}}", image)), out)
  }
}
