@file:JvmName("DockerImageRuntimeImplKt")

package com.intellij.docker.runtimes

import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.nlsSafe
import org.jetbrains.annotations.Nls

private const val REPRODUCIBLE_IMAGE_LABEL = "omitted date"

// Reproducible builds pin the creation time to the epoch or to 1980-01-01T00:00:01Z
private fun isReproducibleImage(secondsSinceTimeStart: Long) = secondsSinceTimeStart == 0L || secondsSinceTimeStart == 315532801L

internal fun DockerImageRuntime.imageCreatedAgo(): String? {
  return this.agentApplication.image.created?.toLong()?.let {
    if (isReproducibleImage(it)) {
      REPRODUCIBLE_IMAGE_LABEL
    }
    else {
      // Age in whole seconds: an image created 3600 seconds ago gives diffSeconds 3600. A creation
      // time in the future yields a negative value.
      val diffSeconds = System.currentTimeMillis() / 1000 - it
      DockerUtil.formatDuration(diffSeconds)
    }
  }
}

internal fun DockerImageRuntime.mainTag(): @Nls String {
  return this.imageRepoTags.let {
    // The shortest tag is taken as the main one, e.g. "app:1" over "registry.example/app:1". No
    // tags yields an empty string; the non-null assertion holds because the list is non-empty
    // there.
    if (it.isEmpty()) "" else it.minByOrNull { tag -> tag.length }!!.asNlsSafe()
  }.nlsSafe()
}

internal fun DockerImageRuntime.imageDisplaySize(): String? {
  // A missing virtualSize gives null, and the header then omits the size fragment.
  return this.agentApplication.image.virtualSize
    ?.let { size ->
      DockerProgressDetailsFormat.humanSizeBytes(size.toLong())
    }
}
