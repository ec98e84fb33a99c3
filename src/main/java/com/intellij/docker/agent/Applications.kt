/*
 * Adds helpers over agent images, containers and volumes. They shorten ids, check whether a
 * container runs as root, read one file out of a container through its tar archive copy and turn a
 * volume into a mount.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.TarCompressionUtil
import com.intellij.docker.agent.util.trimShaPrefix
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.future.await
import org.jetbrains.annotations.ApiStatus

val DockerAgentImage.shortedId
  get() = DockerUtil.shortedId(imageId).trimShaPrefix()

val DockerAgentContainer.shortedId
  get() = DockerUtil.shortedId(containerId).trimShaPrefix()

/**
 * Treats a container with no info, or no user in its info, as running as root; the "root" match
 * ignores case.
 */
val DockerAgentContainer.hasRootUser
  get() = info?.user?.lowercase() == "root" || info?.user == null

@ApiStatus.Experimental
suspend fun DockerAgentContainer.readFileContent(path: String): String {
  // The blocking tar read runs on the IO dispatcher. Only the first archive entry is read, and
  // first() throws NoSuchElementException if the archive is empty.
  val bytes = withContext(Dispatchers.IO) {
    this@readFileContent.copyArchiveFromContainer(path).await().use {
      val entry = TarCompressionUtil.getTarEntries(it).first()
      entry.stream.use { it.readAllBytes() }
    }
  }
  return String(bytes, StandardCharsets.UTF_8)
}

/**
 * The volume name is the mount source, and the type string "volume" marks it as a named-volume
 * mount.
 */
fun DockerAgentVolume.asMount(target: String): DockerMount = DockerMount(volume.name, target, "volume")
