package com.intellij.docker.view.details.image

import com.intellij.docker.runtimes.DockerContainerRuntime

// Orders containers by display name (or id when there is no name), descending.
class DockerImageDashboardTabSpecialInlinedCompareByDescendingClosure : Comparator<DockerContainerRuntime> {
  override fun compare(a: DockerContainerRuntime, b: DockerContainerRuntime): Int {
    // Arguments are swapped (b before a) to get descending order; a container without a display
    // name falls back to its id.
    return with(DockerImageDashboardTab) { compareValues(b.displayName() ?: b.displayId(), a.displayName() ?: a.displayId()) }
  }
}
